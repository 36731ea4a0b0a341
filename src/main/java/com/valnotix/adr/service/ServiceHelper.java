package com.valnotix.adr.service;

import android.content.Context;
import android.util.Log;

import com.valnotix.adr.db.models.AnalyticsEvent;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.service.interfaces.IGetAccountDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetCategoriesDelegate;
import com.valnotix.adr.service.interfaces.IGetContentGroupsDelegate;
import com.valnotix.adr.service.interfaces.IGetConventionDelegate;
import com.valnotix.adr.service.interfaces.IGetLanguageDetailDelegate;
import com.valnotix.adr.service.interfaces.IGetLanguagesDelegate;
import com.valnotix.adr.service.interfaces.IGetMediaDelegate;
import com.valnotix.adr.service.interfaces.IGetSharedAgendaDelegate;
import com.valnotix.adr.service.interfaces.ILoginDelegate;
import com.valnotix.adr.service.interfaces.IPasswordResetDelegate;
import com.valnotix.adr.service.interfaces.IPostAgendaDelegate;
import com.valnotix.adr.service.interfaces.IPostEventsDelegate;
import com.valnotix.adr.service.interfaces.IPostLeadBadgeDelegate;
import com.valnotix.adr.service.interfaces.IPostLeadDelegate;
import com.valnotix.adr.service.interfaces.IPostMappingDelegate;
import com.valnotix.adr.service.interfaces.IPostRegisterDelegate;
import com.valnotix.adr.service.request.GetAccountDetailRequest;
import com.valnotix.adr.service.request.GetCategoriesRequest;
import com.valnotix.adr.service.request.GetContentGroupsRequest;
import com.valnotix.adr.service.request.GetConventionRequest;
import com.valnotix.adr.service.request.GetLanguageDetailRequest;
import com.valnotix.adr.service.request.GetLanguagesRequest;
import com.valnotix.adr.service.request.GetMediaRequest;
import com.valnotix.adr.service.request.GetSharedAgendaRequest;
import com.valnotix.adr.service.request.LoginRequest;
import com.valnotix.adr.service.request.PostAgendaRequest;
import com.valnotix.adr.service.request.PostEventsRequest;
import com.valnotix.adr.service.request.PostLeadBadgeRequest;
import com.valnotix.adr.service.request.PostLeadRequest;
import com.valnotix.adr.service.request.PostMappingRequest;
import com.valnotix.adr.service.request.RegisterDealerRequest;
import com.valnotix.adr.service.request.RegisterRequest;
import com.valnotix.adr.service.request.ResetPasswordRequest;

import java.util.List;

/**
 * ServiceHelper.java
 * <p/>
 * A static layer over the service layer. Allows for easy calling of communication
 * methods as required.
 */
public class ServiceHelper {
    /**
     * This one tag is shared by every log line in this class, so its log output is filtered as a
     * single stream.
     */
    private static final String TAG = "com.valnotix.appdataroom";

    /**
     * Every endpoint path is appended directly after this base, so it has to keep its trailing
     * slash. For example, "oauth/token" becomes the base followed by "oauth/token" with exactly
     * one slash between them. The system property adr.baseURL points it at another server.
     */
    private static final String baseURL = System.getProperty("adr.baseURL", "https://api.vendor.example/");
    /**
     * This is a second host, used only by RegisterDealer. All other requests go to baseURL. The
     * system property adr.baseDealerURL points it at another server.
     */
    private static final String baseDealerURL = System.getProperty("adr.baseDealerURL", "https://api3.vendor.example/");

    /**
     * Performs a request to login the user being passed on the email login method
     * directly with the ILoginDelegate of the passed in activity.
     *
     * @param username The username to login as.
     * @param password The password.
     * @param context  The context of the request.
     * @param delegate The activity to handle the callback for.
     */
    public static void Login(String username, String password, Context context, ILoginDelegate delegate) {
        // This passes a null accountId, so the request carries no account selection. The Integer
        // type on the full overload is what allows that null.
        ServiceHelper.Login(username, password, null, context, delegate);
    }

    /**
     * Performs a request to login the user being passed on the email login method
     * directly with the ILoginDelegate of the passed in activity.
     *
     * @param username  The username to login as.
     * @param password  The password.
     * @param accountId The account to login to, or null.
     * @param context   The context of the request.
     * @param delegate  The activity to handle the callback for.
     */
    public static void Login(final String username, final String password, final Integer accountId, final Context context, final ILoginDelegate delegate) {
        Log.i(TAG, "ServiceHelper login request begin");

        LoginRequest request = new LoginRequest();
        request.Username = username;
        request.Password = password;
        // This is a boxed Integer so it can stay null when no account is chosen. The AccountId
        // field receives it unchanged.
        request.AccountId = accountId;
        request.URL = String.format("%s%s", baseURL, "oauth/token");

        // Each call builds a fresh AppDataRoomService, so no service state is shared between
        // requests. The result reaches the caller only through the delegate, since this method
        // returns nothing.
        AppDataRoomService service = new AppDataRoomService();
        service.Login(request, delegate, context);
    }

    /**
     * Performs a request to register a new account.
     *
     * @param username    The name to register.
     * @param password    The password.
     * @param email       The e-mail address.
     * @param phoneNumber The phone number.
     * @param companyName The company name.
     */
    public static void Register(final String username, final String password, String email, String phoneNumber, String companyName, final Context context, final IPostRegisterDelegate delegate) {
        Log.i(TAG, "ServiceHelper register request begin");

        RegisterRequest request = new RegisterRequest();
        request.Name = username;
        request.Password = password;
        request.Email = email;
        request.Number = phoneNumber;
        request.companyName = companyName;
        // Registration carries no access token, because there is no logged-in user yet.
        request.URL = String.format("%s%s", baseURL, "2/accounts/new.json");

        AppDataRoomService service = new AppDataRoomService();
        service.Register(request, delegate, context);
    }

    /**
     * This registers a dealer against baseDealerURL instead of baseURL. account_id is a primitive
     * int, so unlike Login's accountId it can never be null, and a caller has to supply a value.
     */
    public static void RegisterDealer(String firstname, String lastname, String email, String number, int account_id, final Context context, final IPostRegisterDelegate delegate) {
        Log.i(TAG, "ServiceHelper registerdealer request begin");

        RegisterDealerRequest request = new RegisterDealerRequest();
        request.firstName = firstname;
        request.lastName = lastname;
        request.email = email;
        request.dealerNumber = number;
        request.account_id = account_id;
        // The dealer path is appended to the dealer host, not to baseURL.
        request.URL = String.format("%s%s", baseDealerURL, "user/register");

        AppDataRoomService service = new AppDataRoomService();
        service.RegisterDealer(request, delegate, context);
    }

    /**
     * Performs a request to login the user being passed on the email login method
     * directly with the ILoginDelegate of the passed in activity.
     *
     * @param username The username to login as.
     * @param password The password.
     * @param context  The context of the request.
     * @param delegate The activity to handle the callback for.
     */
    public static void GetGroups(final String username, final String password, final Context context, final ILoginDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetGroups request begin");

        // This builds the same token request as the two-argument Login: it uses the same endpoint,
        // sets no AccountId, and reports to an ILoginDelegate. The only difference is the log
        // text.
        LoginRequest request = new LoginRequest();
        request.Username = username;
        request.Password = password;
        request.URL = String.format("%s%s", baseURL, "oauth/token");

        AppDataRoomService service = new AppDataRoomService();
        service.Login(request, delegate, context);
    }

    /**
     * Performs a request for the list of languages currently available to the user.
     *
     * @param accessToken The access token provided by authentication.
     * @param context     The context of the request.
     */
    public static void GetLanguages(String accessToken, Context context, IGetLanguagesDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetLanguages request begin");

        GetLanguagesRequest request = new GetLanguagesRequest();
        // Only the token is sent; no language code is needed to list the available languages.
        request.accessToken = accessToken;
        request.URL = String.format("%s%s", baseURL, "2/languages/userlist.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetLanguages(request, delegate, context);
    }

    /**
     * Performs a request for the details of a particular language.
     *
     * @param code        The language code to request for.
     * @param accessToken The access token from authentication.
     * @param context     The context of the request.
     */
    public static void GetLanguageDetail(String code, String accessToken, Context context, IGetLanguageDetailDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetLanguageDetail request begin");

        GetLanguageDetailRequest request = new GetLanguageDetailRequest();
        // Unlike most language-scoped calls here, the code is passed first and names the language
        // being described.
        request.languageCode = code;
        request.accessToken = accessToken;
        request.URL = String.format("%s%s", baseURL, "2/languages/show.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetLanguageDetail(request, delegate, context);
    }

    /**
     * Gets the details of the account indicated by the passed access token.
     *
     * @param languageCode The language code to request for.
     * @param accessToken  The logged in access token.
     * @param context      The context of the request.
     */
    public static void GetAccountDetail(String languageCode, String accessToken, Context context, IGetAccountDetailDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetAccountDetail request begin");

        GetAccountDetailRequest request = new GetAccountDetailRequest();
        request.languageCode = languageCode;
        request.accessToken = accessToken;
        request.URL = String.format("%s%s", baseURL, "2/accounts/show.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetAccountDetail(request, delegate, context);
    }

    /**
     * Performs a request for the list of groups the user belongs to.
     *
     * @param languageCode The language code to request for.
     * @param accessToken  The access token provided by authentication.
     * @param context      The context of the request.
     */
    public static void GetContentGroups(String languageCode, String accessToken, Context context, IGetContentGroupsDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetContentGroups request begin");

        GetContentGroupsRequest request = new GetContentGroupsRequest();
        request.languageCode = languageCode;
        request.accessToken = accessToken;
        request.URL = String.format("%s%s", baseURL, "2/groups/list.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetContentGroups(request, delegate, context);
    }

    /**
     * Performs a request for the list of categories for the given language and group.
     *
     * @param languageCode The language code to request for.
     * @param accessToken  The access token of the logged in user.
     * @param contentGroup The selected group to retrieve content for.
     * @param context      The context of the request.
     */
    public static void GetCategories(String accessToken, String languageCode, ContentGroup contentGroup, Context context, IGetCategoriesDelegate delegate) {
        // The parameter order here is accessToken, then languageCode. GetContentGroups and
        // GetAccountDetail take them the other way round, so swapping the arguments still
        // compiles.
        Log.i(TAG, "ServiceHelper GetCategories request begin");

        GetCategoriesRequest request = new GetCategoriesRequest();
        request.languageCode = languageCode;
        request.accessToken = accessToken;
        // The whole ContentGroup object is handed to the request, not just an id.
        request.contentGroup = contentGroup;
        request.URL = String.format("%s%s", baseURL, "2/categories/list.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetCategories(request, delegate, context);
    }

    /**
     * Performs a request for media content for the given languages and group.
     *
     * @param accessToken          The access token provided by authentication.
     * @param languageCodes        A list of languages to request for.
     * @param selectedContentGroup The selected group to retrieve content for.
     * @param context              The context of the request.
     */
    public static void GetMedia(String accessToken, List<String> languageCodes, ContentGroup selectedContentGroup, Context context, IGetMediaDelegate delegate) {
        // As in GetCategories, the token comes before the language data in the parameter list.
        Log.i(TAG, "ServiceHelper GetMedia request begin");

        GetMediaRequest request = new GetMediaRequest();
        // All the requested languages travel in one list within a single request, not one request
        // per language.
        request.languageCodes = languageCodes;
        request.accessToken = accessToken;
        request.contentGroup = selectedContentGroup;
        request.URL = String.format("%s%s", baseURL, "2/media/multilanguagelist.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetMedia(request, delegate, context);
    }

    /**
     * Performs a request for the agendas shared with this user.
     *
     * @param accessToken The access token of the logged in user.
     * @param context     The context of the request.
     */
    public static void GetSharedAgenda(String accessToken, Context context, IGetSharedAgendaDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetSharedAgenda request begin");

        GetSharedAgendaRequest request = new GetSharedAgendaRequest();
        request.accessToken = accessToken;
        request.URL = String.format("%s%s", baseURL, "2/agendas/list.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetSharedAgenda(request, delegate, context);
    }

    /**
     * Performs a request for the conventions this user has.
     *
     * @param accessToken The access token of the logged in user.
     * @param context     The context of the request.
     */
    public static void GetConvention(String accessToken, Context context, IGetConventionDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetConvention request begin");

        GetConventionRequest request = new GetConventionRequest();
        request.accessToken = accessToken;
        request.URL = String.format("%s%s", baseURL, "2/conventions/list.json");

        AppDataRoomService service = new AppDataRoomService();
        service.GetConvention(request, delegate, context);
    }

    /**
     * Posts the passed agenda to the server for upload.
     *
     * @param context     The context from which to send this post.
     * @param accessToken The access token of the user creating the agenda.
     * @param agendaTitle The title of the agenda.
     */
    public static void PostAgenda(Context context, String accessToken, String languageCode, int groupId, String agendaTitle, int[] mediaIds, int[] categoryIds, IPostAgendaDelegate delegate) {
        Log.i(TAG, "ServiceHelper PostAgenda request begin");

        PostAgendaRequest request = new PostAgendaRequest();
        // The token is set on the request here and also placed in the URL query string below.
        request.access_token = accessToken;
        request.group_id = groupId;
        // The group id is stored both at the top level of the request and inside the agenda. Both
        // copies come from the same groupId argument.
        request.lang_code = languageCode;

        // This relies on a new PostAgendaRequest already holding an agenda object. If agenda were
        // null, these assignments would throw a NullPointerException.
        request.agenda.group_id = groupId;
        request.agenda.title = agendaTitle;
        // The arrays are assigned by reference. Changing them after this call, but before the
        // request is serialized, would change what gets sent.
        request.agenda.arr_media = mediaIds;
        request.agenda.arr_category = categoryIds;

        // String.format does no escaping, so the token is inserted exactly as given. With a token
        // of "abc", the URL ends in "2/agendas?access_token=abc".
        request.URL = String.format("%s%s?access_token=%s", baseURL, "2/agendas", accessToken);

        AppDataRoomService service = new AppDataRoomService();
        service.PostAgenda(request, delegate, context);
    }

    /**
     * Posts the passed in lead fields to the server for update.
     *
     * @param context     The context from which to send this post.
     * @param accessToken The access token of the logged in user.
     * @param leadFields  The list of lead fields to be updated.
     * @param delimiter   The delimiter of the mapping.
     */
    public static void PostMapping(Context context, String accessToken, List<LeadField> leadFields, String delimiter, IPostMappingDelegate delegate) {
        Log.i(TAG, "ServiceHelper PostMapping request begin");

        PostMappingRequest request = new PostMappingRequest();
        // The request field is spelled "delimeter"; the delimiter argument is stored into it
        // unchanged.
        request.delimeter = delimiter;
        request.leadFields = leadFields;
        // This request has no token field set, so the access token reaches the server only through
        // this query string.
        request.URL = String.format("%s%s?access_token=%s", baseURL, "2/leads/postmapping", accessToken);

        AppDataRoomService service = new AppDataRoomService();
        service.PostMapping(request, delegate, context);
    }

    /**
     * Posts the passed in leads to the server for update.
     *
     * @param context     The context from which to send this post.
     * @param accessToken The access token of the logged in user.
     * @param leads       The lead updates for post.
     */
    public static void PostLead(Context context, String accessToken, List<Lead> leads, IPostLeadDelegate delegate) {
        Log.i(TAG, "ServiceHelper PostLead request begin");

        PostLeadRequest request = new PostLeadRequest();
        // The token is sent both as a request field and in the query string.
        request.access_token = accessToken;
        request.leads = leads;
        request.URL = String.format("%s%s?access_token=%s", baseURL, "2/leads/posts.json", accessToken);

        AppDataRoomService service = new AppDataRoomService();
        service.PostLead(request, delegate, context);
    }

    /**
     * Performs a URL-post to receive lead data.
     *
     * @param context         The context from which to send this post.
     * @param accessToken     The access token of the logged in user.
     * @param convention_id   The convention the lead belongs to.
     * @param lead_identifier The lead identifier as parsed from the Badge.
     */
    public static void PostLeadURL(Context context, String accessToken, String convention_id, String lead_identifier, IPostLeadBadgeDelegate delegate) {
        // The log text says PostLeadBadge, matching the service method called below, not this
        // method's name.
        Log.i(TAG, "ServiceHelper PostLeadBadge request begin");

        PostLeadBadgeRequest request = new PostLeadBadgeRequest();
        request.access_token = accessToken;
        request.lead_identifier = lead_identifier;
        // convention_id is a String here, so it is passed through without any numeric conversion.
        request.convention_id = convention_id;
        // The token is carried both in the request field and in the query string.
        request.URL = String.format("%s%s?access_token=%s", baseURL, "2/leads/retrieve.json", accessToken);

        AppDataRoomService service = new AppDataRoomService();
        service.PostLeadBadge(request, delegate, context);
    }

    /**
     * This starts a password reset for the given e-mail address. It needs no access token, so it
     * can run before login. The result is reported through the delegate.
     */
    public static void ResetPassword(String emailAddress, Context context, IPasswordResetDelegate delegate) {
        Log.i(TAG, "ServiceHelper GetMedia request begin");

        ResetPasswordRequest request = new ResetPasswordRequest();
        request.emailAddress = emailAddress;
        request.URL = String.format("%s%s", baseURL, "2/users/reset_password.json");

        AppDataRoomService service = new AppDataRoomService();
        service.ResetPassword(request, delegate, context);
    }

    /**
     * Posts the passed in analytics events to the server.
     *
     * @param accessToken The access token of the logged in user.
     * @param events      The events to post.
     * @param context     The context from which to send this post.
     */
    public static void PostEvents(String accessToken, List<AnalyticsEvent> events, Context context, IPostEventsDelegate delegate) {
        Log.i(TAG, "ServiceHelper PostEvents begin");

        PostEventsRequest request = new PostEventsRequest();
        request.events = events;
        // The token goes into the query string and is also set on the request on the next line.
        // Both copies come from the same argument.
        request.URL = String.format("%s%s?access_token=%s", baseURL, "2/events.json", accessToken);
        request.accessToken = accessToken;

        AppDataRoomService service = new AppDataRoomService();
        service.PostEvents(request, delegate, context);
    }
}
