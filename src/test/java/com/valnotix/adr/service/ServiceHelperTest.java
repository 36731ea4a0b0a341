/*
 * Drives the ServiceHelper calls and a CRM lead call end to end against the server from
 * StubServer.shared(), checking the parsed response objects. Every call takes a callback; the
 * tests pass it an AtomicReference setter, block in await until a value appears, and clear the
 * reference between calls within one test. The tests treat the server's posted lists as
 * cumulative: they index from a count taken before posting, or take the last entry, rather than
 * the first.
 */
package com.valnotix.adr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.Await;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.DatabaseManagerTest;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.AnalyticsEvent;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.Session;
import com.valnotix.adr.service.apimodels.apiMedia;
import com.valnotix.adr.service.apimodels.apiSharedAgenda;
import com.valnotix.adr.service.response.BaseResponse;
import com.valnotix.adr.service.response.CreateLeadResponse;
import com.valnotix.adr.service.response.GetAccountDetailResponse;
import com.valnotix.adr.service.response.GetCategoriesResponse;
import com.valnotix.adr.service.response.GetContentGroupsResponse;
import com.valnotix.adr.service.response.GetLanguageDetailResponse;
import com.valnotix.adr.service.response.GetLanguagesResponse;
import com.valnotix.adr.service.response.GetMediaResponse;
import com.valnotix.adr.service.response.GetSharedAgendaResponse;
import com.valnotix.adr.service.response.LoginResponse;
import com.valnotix.adr.util.enums.LoginResponseType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {

    private StubServer server;
    private AppDataRoom context;

    @Before
    public void setUp() throws Exception {
        // shared() is called again in each setUp; the tests read its url(), crmInstanceUrl() and
        // posted lists.
        server = StubServer.shared();
        context = AppDataRoom.getInstance();
    }

    /**
     * Waits until the callback has set a value, then returns it; the caller must reset the
     * reference to null before reusing it, or this returns the old value at once.
     */
    static <T> T await(AtomicReference<T> reply) throws Exception {
        Await.until(() -> reply.get() != null);
        return reply.get();
    }

    /**
     * Logs in with account id 3 and the fixed password so that account-scoped calls get a token;
     * as the second login test shows, the overload taking an account id answers with that single
     * account's data.
     */
    private String token(String user) throws Exception {
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        ServiceHelper.Login(user, "secret", 3, context, reply::set);
        return await(reply).ResponseData.getAccess_token();
    }

    /**
     * A group that carries only its id, which is all the category and media requests are given
     * here.
     */
    private static ContentGroup group(int id) {
        ContentGroup group = new ContentGroup();
        group.setId(id);
        return group;
    }

    @Test
    public void logInWithOneAccount() throws Exception {
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        // This overload takes no account id; an address with one account gets SingleAccount with
        // account id 3 directly.
        ServiceHelper.Login("sam@acme.test", "secret", context, reply::set);

        LoginResponse response = await(reply);
        assertTrue(response.Success);
        assertEquals(LoginResponseType.SingleAccount, response.LoginResponseType);
        assertEquals(Integer.valueOf(3), response.ResponseData.getUser().getAccount_id());
    }

    @Test
    public void logInWithSeveralAccountsThenTheChosenOne() throws Exception {
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        ServiceHelper.Login("max@acme.test", "secret", context, reply::set);
        LoginResponse response = await(reply);
        // A user with two accounts gets the account list instead of session data, and must log in
        // again with the chosen id.
        assertEquals(LoginResponseType.MultipleAccounts, response.LoginResponseType);
        assertEquals(2, response.ResponseAccounts.getAccounts().size());

        reply.set(null);
        ServiceHelper.Login("max@acme.test", "secret", 4, context, reply::set);
        response = await(reply);
        assertEquals(LoginResponseType.SingleAccount, response.LoginResponseType);
        assertEquals(Integer.valueOf(4), response.ResponseData.getUser().getAccount_id());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        ServiceHelper.Login("sam@acme.test", "guess", context, reply::set);

        // A refused login still calls back, with Success false, code 401 and no ResponseData.
        LoginResponse response = await(reply);
        assertFalse(response.Success);
        assertEquals("401", response.responseCode);
        assertEquals(null, response.ResponseData);
    }

    @Test
    public void languagesLabelsAccountAndGroups() throws Exception {
        String token = token("sam@acme.test");
        AtomicReference<BaseResponse> reply = new AtomicReference<>();

        ServiceHelper.GetLanguages(token, context, reply::set);
        // The callback type is BaseResponse, so each result is cast to the concrete response type
        // for that call.
        assertEquals(2, ((GetLanguagesResponse) await(reply)).Languages.getLanguages().size());

        reply.set(null);
        ServiceHelper.GetLanguageDetail("de", token, context, reply::set);
        // Labels come back as a map from key to translated text, e.g. the key Ok button maps to
        // Gut for de.
        assertEquals("Gut", ((GetLanguageDetailResponse) await(reply)).Language.getLabels().get("Ok button"));

        reply.set(null);
        ServiceHelper.GetAccountDetail("en", token, context, reply::set);
        GetAccountDetailResponse account = (GetAccountDetailResponse) await(reply);
        assertEquals("Acme", account.Account.getName());
        assertEquals("Sam", account.Account.getFirst_name());
        // Account settings are string values, so the flag is compared as "1".
        assertEquals("1", account.Account.getAccount_settings().get("formsEnabled"));

        reply.set(null);
        ServiceHelper.GetContentGroups("en", token, context, reply::set);
        // Group ids are string keys; a TreeSet equals any Set with the same elements, so the key
        // order of the map does not matter.
        assertEquals(new TreeSet<>(Arrays.asList("7", "8")),
                ((GetContentGroupsResponse) await(reply)).Groups.getGroups().keySet());
    }

    @Test
    public void categoriesAndMediaOfAGroupInTheAskedLanguages() throws Exception {
        String token = token("sam@acme.test");
        AtomicReference<BaseResponse> reply = new AtomicReference<>();
        ServiceHelper.GetCategories(token, "en", group(7), context, reply::set);
        // Group 7 in English has three categories.
        assertEquals(3, ((GetCategoriesResponse) await(reply)).Categories.getCategories().size());

        AtomicReference<GetMediaResponse> media = new AtomicReference<>();
        ServiceHelper.GetMedia(token, Collections.singletonList("en"), group(7), context, media::set);
        // English alone gives 700, 701, 702 and 704; adding German below also brings in 703, so
        // media from every listed language is merged.
        assertEquals("[700, 701, 702, 704]", ids(await(media)));

        media.set(null);
        ServiceHelper.GetMedia(token, Arrays.asList("en", "de"), group(7), context, media::set);
        GetMediaResponse both = await(media);
        assertEquals("[700, 701, 702, 703, 704]", ids(both));
        apiMedia sheet = both.Medias.getMedia().get("700");
        // The file path is the server's base url plus files, and sort positions are keyed by a
        // string id, e.g. "71" maps to 1.
        assertEquals(server.url() + "files", sheet.getFile().getPath());
        assertEquals(Integer.valueOf(1), sheet.getSort().get("71"));
    }

    /**
     * Collects the media ids into a TreeSet so the text is sorted and does not depend on map
     * order, e.g. [700, 701, 702, 704].
     */
    private static String ids(GetMediaResponse response) {
        TreeSet<Integer> ids = new TreeSet<>();
        for (apiMedia media : response.Medias.getMedia().values()) {
            ids.add(media.getId());
        }
        return ids.toString();
    }

    @Test
    public void aPostedAgendaIsListedAsShared() throws Exception {
        String token = token("sam@acme.test");
        AtomicReference<BaseResponse> posted = new AtomicReference<>();
        // Posts an agenda named Customer visit for group 7 with media 700 and 701, then looks it
        // up among the shared agendas.
        ServiceHelper.PostAgenda(context, token, "en", 7, "Customer visit", new int[]{700, 701}, new int[]{72}, posted::set);
        assertTrue(await(posted).Success);

        AtomicReference<GetSharedAgendaResponse> reply = new AtomicReference<>();
        ServiceHelper.GetSharedAgenda(token, context, reply::set);
        apiSharedAgenda found = null;
        // Matched by name, so the last agenda with that name wins; its group id comes back as the
        // string "7".
        for (apiSharedAgenda agenda : await(reply).sharedAgendas.getSharedAgendas()) {
            if (agenda.getName().equals("Customer visit")) found = agenda;
        }
        assertEquals("[700, 701]", Arrays.toString(found.getMedia()));
        assertEquals("7", found.getGroup_id());
    }

    @Test
    public void eventsMappingsAndBadgeLookupsReachTheServer() throws Exception {
        String token = token("sam@acme.test");
        // Counted before posting, so the entry this test adds sits at that index no matter how
        // many events were posted earlier.
        int eventsBefore = server.posted("events").size();
        AnalyticsEvent event = new AnalyticsEvent();
        event.setObject("media");
        event.setAction("view");
        event.setParams("mediaId:700");
        event.setTimestamp(new Date());
        AtomicReference<BaseResponse> reply = new AtomicReference<>();
        ServiceHelper.PostEvents(token, Collections.singletonList(event), context, reply::set);
        assertTrue(await(reply).Success);
        JsonElement stored = server.posted("events").get(eventsBefore);
        // The stored params string matches the one set on the event.
        assertEquals("mediaId:700", stored.getAsJsonObject().get("params").getAsString());

        LeadField field = new LeadField();
        field.setFormfield_id("f1");
        field.setScan_string_index(0);
        reply.set(null);
        // Maps form field f1 to scan index 0 with a | separator; the server's copy carries the
        // field id under the key id.
        ServiceHelper.PostMapping(context, token, Collections.singletonList(field), "|", reply::set);
        assertTrue(await(reply).Success);
        assertTrue(server.posted("mappings").toString().contains("\"id\":\"f1\""));

        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<BaseResponse> badge = new AtomicReference<>();
        // This callback also receives the raw body text, which for a known badge contains the
        // lead's name.
        ServiceHelper.PostLeadURL(context, token, "c-2", "B-1001", (response, text) -> {
            body.set(text);
            badge.set(response);
        });
        assertTrue(await(badge).Success);
        assertTrue(body.get().contains("Ann Buyer"));

        badge.set(null);
        ServiceHelper.PostLeadURL(context, token, "c-2", "B-0000", (response, text) -> badge.set(response));
        // An unknown badge code reports failure through the same callback.
        assertFalse(await(badge).Success);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        AtomicReference<BaseResponse> reply = new AtomicReference<>();
        // Registration takes the full name, and a later login returns only its first part as the
        // first name.
        ServiceHelper.Register("Nina New", "pw1", "nina@new.test", "555", "Newco", context, (response, body) -> reply.set(response));
        assertTrue(await(reply).Success);

        AtomicReference<LoginResponse> login = new AtomicReference<>();
        ServiceHelper.Login("nina@new.test", "pw1", context, login::set);
        assertEquals("Nina", await(login).ResponseData.getUser().getFirst_name());

        reply.set(null);
        ServiceHelper.Register("Nina New", "pw2", "nina@new.test", "555", "Newco", context, (response, body) -> reply.set(response));
        BaseResponse again = await(reply);
        assertFalse(again.Success);
        // Registering the same address a second time is refused with code 409.
        assertEquals("409", again.responseCode);
    }

    @Test
    public void resetPasswordForKnownAndUnknownAddresses() throws Exception {
        AtomicReference<BaseResponse> reply = new AtomicReference<>();
        ServiceHelper.ResetPassword("sam@acme.test", context, reply::set);
        // A known address succeeds, while an unknown one calls back with Success false.
        assertTrue(await(reply).Success);

        reply.set(null);
        ServiceHelper.ResetPassword("nobody@acme.test", context, reply::set);
        assertFalse(await(reply).Success);
    }

    @Test
    public void aCrmLeadIsCreatedWithARefreshedToken() throws Exception {
        // Restarts the database, stores account 3 and selects it in the session, so the test can
        // then read the refreshed CRM token back from account 3.
        DatabaseManager db = DatabaseManagerTest.restart();
        Account account = new Account();
        account.setId(3);
        db.addAccount(account);
        Session session = db.getSession();
        session.setSelectedAccount(account);
        db.updateSession(session);

        AtomicReference<CreateLeadResponse> reply = new AtomicReference<>();
        // Built with the stale access token "old" and a refresh token the server accepts; the lead
        // is created, and the new token crm-token-1 ends up on account 3.
        new SalesforceService("old", "rt-sam", server.crmInstanceUrl())
                .CreateLead("Ann", "Buyer", "ann@buyer.test", "Buyer Inc", "555", context, reply::set);
        assertTrue(await(reply).Success);
        List<JsonElement> leads = server.posted("crmLeads");
        // The last posted lead is taken, because earlier posts stay in the list.
        assertEquals("Buyer", leads.get(leads.size() - 1).getAsJsonObject().get("LastName").getAsString());
        assertEquals("crm-token-1", db.getAccount(3).getSalesforceToken());

        reply.set(null);
        // An unknown refresh token ends in failure, with this exact error message.
        new SalesforceService("old", "rt-unknown", server.crmInstanceUrl())
                .CreateLead("Ann", "Buyer", "ann@buyer.test", "Buyer Inc", "555", context, reply::set);
        CreateLeadResponse refused = await(reply);
        assertFalse(refused.Success);
        assertEquals("expired access/refresh token", refused.ErrorMessage);
    }
}
