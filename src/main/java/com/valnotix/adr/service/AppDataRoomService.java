/*
 * Wraps each backend call in a RestService request and turns the reply back into a typed response
 * object for a delegate supplied by the caller. A public method fills in request parameters or a
 * JSON body, hands RestService a Handler and calls execute. The reply later arrives as a Message
 * whose Bundle is read by ParseResponse, which sets the common status fields; a handler then
 * deserializes the body with Gson when the call succeeded. The read calls keep their delegate in a
 * field per endpoint and reuse a handler created with the service. The write calls capture the
 * delegate in a new handler built for that call. Login also checks which keys the body has to
 * decide which model to fill.
 */
package com.valnotix.adr.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Lead;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.LeadResponse;
import com.valnotix.adr.service.apimodels.apiAccountDetail;
import com.valnotix.adr.service.apimodels.apiAccounts;
import com.valnotix.adr.service.apimodels.apiCategories;
import com.valnotix.adr.service.apimodels.apiContentGroups;
import com.valnotix.adr.service.apimodels.apiConventions;
import com.valnotix.adr.service.apimodels.apiLanguageDetail;
import com.valnotix.adr.service.apimodels.apiLanguages;
import com.valnotix.adr.service.apimodels.apiMedias;
import com.valnotix.adr.service.apimodels.apiSession;
import com.valnotix.adr.service.apimodels.apiSharedAgendas;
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
import com.valnotix.adr.service.response.BaseResponse;
import com.valnotix.adr.service.response.GetAccountDetailResponse;
import com.valnotix.adr.service.response.GetCategoriesResponse;
import com.valnotix.adr.service.response.GetContentGroupsResponse;
import com.valnotix.adr.service.response.GetConventionResponse;
import com.valnotix.adr.service.response.GetLanguageDetailResponse;
import com.valnotix.adr.service.response.GetLanguagesResponse;
import com.valnotix.adr.service.response.GetMediaResponse;
import com.valnotix.adr.service.response.GetSharedAgendaResponse;
import com.valnotix.adr.service.response.LoginResponse;
import com.valnotix.adr.service.response.PostAgendaResponse;
import com.valnotix.adr.service.response.PostEventsResponse;
import com.valnotix.adr.service.response.PostLeadResponse;
import com.valnotix.adr.service.response.PostMappingResponse;
import com.valnotix.adr.service.response.PostRegisterResponse;
import com.valnotix.adr.service.response.ResetPasswordResponse;
import com.valnotix.adr.util.enums.LoginResponseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is the latest delegate for each read endpoint plus the handlers built with the
 * instance, and every result reaches callers through a handleMessage callback rather than a return
 * value.
 */
class AppDataRoomService
{
    // Used for log
    private static final String TAG = "com.valnotix.adr";

    /**
     * Each field holds only the delegate from the most recent call of its endpoint, and the
     * matching handler reads it when the reply arrives, so a reply is delivered to whichever
     * delegate is stored at that moment; a null field means the reply is parsed and logged but no
     * one is told.
     */
    private IGetAccountDetailDelegate getAccountDetailDelegate;
    private IGetCategoriesDelegate getCategoriesDelegate;
    private IGetContentGroupsDelegate getContentGroupsDelegate;
    private IGetLanguageDetailDelegate getLanguageDetailDelegate;
    private IGetLanguagesDelegate getLanguagesDelegate;
    private IGetMediaDelegate getMediaDelegate;
    private IGetSharedAgendaDelegate getSharedAgendaDelegate;
    private IGetConventionDelegate getConventionDelegate;

    private ILoginDelegate loginDelegate;

    /**
     * Sends the credentials as form parameters with fixed grant_type, scope and client values;
     * loginHandler, shared by every login, receives the reply and reads loginDelegate when it
     * arrives.
     */
    public void Login(LoginRequest request, ILoginDelegate delegate, Context context) {

        loginDelegate = delegate;

        RestService restServiceLogin = new RestService(loginHandler, context, request.URL, 2);
        restServiceLogin.addParam("username", request.Username);
        restServiceLogin.addParam("password", request.Password);
        restServiceLogin.addParam("grant_type", "password");
        // account_id is added only when the request carries one, sent as the int form of the
        // value, so 42 becomes "42"; a null AccountId leaves the parameter out.
        if (request.AccountId != null) {
            restServiceLogin.addParam("account_id", String.valueOf(request.AccountId.intValue()));
        }
        restServiceLogin.addParam("scope", "read write");

        restServiceLogin.addParam("client_secret", "YOUR_CLIENT_SECRET");
        restServiceLogin.addParam("client_id", "YOUR_CLIENT_ID");

        restServiceLogin.execute();
    }

    /**
     * Only the access token and a fixed language of "en" are sent, so this list request does not
     * follow the language chosen elsewhere in the request objects.
     */
    public void GetLanguages(GetLanguagesRequest request, IGetLanguagesDelegate delegate, Context context) {
        getLanguagesDelegate = delegate;
        RestService restService = new RestService(getLanguagesResponseHandler, context, request.URL, 1);

        restService.addParam("access_token", request.accessToken);
        restService.addParam("language", "en");

        restService.execute();
    }

    /**
     * The language code goes out under the "id" parameter, not under "language" as in the other
     * read calls.
     */
    public void GetLanguageDetail(GetLanguageDetailRequest request, IGetLanguageDetailDelegate delegate, Context context) {
        getLanguageDetailDelegate = delegate;
        RestService restService = new RestService(getLanguageDetailResponseHandler, context, request.URL, 1);

        restService.addParam("access_token", request.accessToken);
        restService.addParam("id", request.languageCode);

        restService.execute();
    }

    /**
     * The reply is parsed by getAccountDetailResponseHandler, which also copies the user's names
     * onto the returned account.
     */
    public void GetAccountDetail(GetAccountDetailRequest request, IGetAccountDetailDelegate delegate, Context context) {
        getAccountDetailDelegate = delegate;

        RestService restService = new RestService(getAccountDetailResponseHandler, context, request.URL, 1);

        restService.addParam("access_token", request.accessToken);
        restService.addParam("language", request.languageCode);

        restService.execute();
    }

    /**
     * A fixed size of "1" is sent with the token and language; this endpoint's handler is the only
     * one that catches Gson failures, so a body of the wrong shape becomes a failed response.
     */
    public void GetContentGroups(GetContentGroupsRequest request, IGetContentGroupsDelegate delegate, Context context) {
        getContentGroupsDelegate = delegate;
        RestService restService = new RestService(getContentGroupsResponseHandler, context, request.URL, 1);

        restService.addParam("access_token", request.accessToken);
        restService.addParam("language", request.languageCode);
        restService.addParam("size", "1");

        restService.execute();
    }

    /**
     * request.contentGroup must be non-null because its id is read here to fill group_id;
     * group_only is always "1".
     */
    public void GetCategories(GetCategoriesRequest request, IGetCategoriesDelegate delegate, Context context) {
        getCategoriesDelegate = delegate;
        RestService restService = new RestService(getCategoriesResponseHandler, context, request.URL, 1);

        restService.addParam("access_token", request.accessToken);
        restService.addParam("language", request.languageCode);
        restService.addParam("group_only", "1");
        restService.addParam("group_id", String.valueOf(request.contentGroup.getId()));

        restService.execute();
    }

    public void GetMedia(GetMediaRequest request, IGetMediaDelegate delegate, Context context) {
        getMediaDelegate = delegate;
        RestService restService = new RestService(getMediaResponseHandler, context, request.URL, 1);

        restService.addParam("access_token", request.accessToken);

        // One "language[]" parameter is added per code, so ["en","de"] produces two entries with
        // the same name; an empty list sends none, and a null list would throw in the for-each.
        for (String languageCode : request.languageCodes) {
            restService.addParam("language[]", languageCode);
        }

        restService.addParam("group_only", "1");
        restService.addParam("group_id", String.valueOf(request.contentGroup.getId()));

        restService.execute();
    }

    /**
     * Shared agenda and convention requests send nothing but the access token besides the URL held
     * by the request.
     */
    public void GetSharedAgenda(GetSharedAgendaRequest request, IGetSharedAgendaDelegate delegate, Context context) {
        getSharedAgendaDelegate = delegate;
        RestService restService = new RestService(getSharedAgendaResponseHandler, context, request.URL, 1);
        restService.addParam("access_token", request.accessToken);
        restService.execute();
    }

    public void GetConvention(GetConventionRequest request, IGetConventionDelegate delegate, Context context) {
        getConventionDelegate = delegate;
        RestService restService = new RestService(getConventionResponseHandler, context, request.URL, 1);
        restService.addParam("access_token", request.accessToken);
        restService.execute();
    }

    /**
     * Success starts as "body has no error" and is then forced to false for HTTP 401 and 409, with
     * the HTTP message copied into errorMessage. Any other status code, including 5xx, keeps
     * whatever HasError decided, so a JSON object body without an "error" key counts as success.
     */
    private String ParseResponse(BaseResponse baseResponse, Message msg) {

        // msg.obj must be a Bundle holding the body under "result" and the status as strings under
        // "responseCode" and "responseMessage"; responseCode must be present because equals is
        // called on it.
        Bundle resultBundle = (Bundle) msg.obj;
        String responseBody = resultBundle.getString("result");
        String responseCode = resultBundle.getString("responseCode");
        String responseMessage = resultBundle.getString("responseMessage");

        baseResponse.responseCode = responseCode;
        baseResponse.responseMessage = responseMessage;
        // For example, body {"error":"x"} with code 200 gives Success false; body {"items":[]}
        // with code 409 also gives false, with errorMessage set to the HTTP message; the same body
        // with code 500 gives true.
        baseResponse.Success = !HasError(responseBody);

        if(responseCode.equals("401")){
            baseResponse.Success=false;
            baseResponse.errorMessage=responseMessage;
        }else if(responseCode.equals("409")){
            baseResponse.Success=false;
            baseResponse.errorMessage=responseMessage;
        }

        // The raw body is returned even when Success is false, which lets the login handler
        // classify it and the registration and badge handlers pass it on.
        return responseBody;
    }

    /**
     * Sorts a login body by its top-level keys: "accounts" gives MultipleAccounts, then "user"
     * gives SingleAccount, and because "user" is checked second it wins when both are present.
     * Neither key, or a body that is not a JSON object, leaves Unknown.
     */
    private LoginResponseType DetermineLoginResponseType(String responseBody) {

        LoginResponseType responseType = LoginResponseType.Unknown;

        try {
            JSONObject jObject = new JSONObject(responseBody);

            if (jObject.has("accounts")) {
                responseType = LoginResponseType.MultipleAccounts;
            }

            if (jObject.has("user")) {
                responseType = LoginResponseType.SingleAccount;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseType;
    }

    /**
     * An empty body counts as an error. A body that is not a JSON object throws inside the try and
     * also counts as an error. A parsed object is flagged only when it has a top-level "error"
     * key.
     */
    private boolean HasError(String json) {
        boolean hasError = false;

        try {
            if (json.length() == 0) {
                hasError = true;
            } else if (new JSONObject(json).has("error")) {
                hasError = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hasError = true;
        }

        return hasError;
    }

    // Used to deal with login response
    private final Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The response starts empty, and ParseResponse fills responseCode, responseMessage and
            // Success before the body is looked at.
            LoginResponse response = new LoginResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper login response code: %s", response.responseCode));

            // The type is worked out before the success check, so a failed reply still carries its
            // classification; when Success is true but the type is Unknown, neither ResponseData
            // nor ResponseAccounts is filled.
            response.LoginResponseType = DetermineLoginResponseType(responseBody);

            if (response.Success) {

                Gson gson = new Gson();

                // The same body is read into different models: a body with "user" becomes an
                // apiSession in ResponseData, and one with only "accounts" becomes an apiAccounts
                // in ResponseAccounts.
                if (response.LoginResponseType == LoginResponseType.SingleAccount) {
                    response.ResponseData = gson.fromJson(responseBody, apiSession.class);
                } else if (response.LoginResponseType == LoginResponseType.MultipleAccounts) {
                    response.ResponseAccounts = gson.fromJson(responseBody, apiAccounts.class);
                }

            }

            // A login made with a null delegate still logs its status code but reports to no one.
            if (loginDelegate != null) {
                loginDelegate.LoginComplete(response);
            }
        }
    };

    /**
     * This handler and the others held in fields are built once, when the service is constructed,
     * and reused for every call of their endpoint; the no-argument Handler constructor binds each
     * to the Looper of the constructing thread, so that thread needs a Looper and every callback
     * runs on it.
     */
    private final Handler getLanguagesResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetLanguagesResponse response = new GetLanguagesResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetLanguages response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // Success here only means an acceptable status and no "error" key, so the whole
                // body is handed to Gson as apiLanguages without further checks.
                response.Languages = gson.fromJson(responseBody, apiLanguages.class);

            }

            if (getLanguagesDelegate != null) {
                getLanguagesDelegate.GetLanguagesComplete(response);
            }
        }
    };

    private final Handler getLanguageDetailResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetLanguageDetailResponse response = new GetLanguageDetailResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetLanguageDetail response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // The reply wraps the language in an outer object, and only the inner value from
                // getLanguage is kept.
                response.Language = gson.fromJson(responseBody, apiLanguageDetail.class).getLanguage();

            }

            if (getLanguageDetailDelegate != null) {
                getLanguageDetailDelegate.GetLanguageDetailComplete(response);
            }
        }
    };

    private final Handler getAccountDetailResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetAccountDetailResponse response = new GetAccountDetailResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetAccountDetails response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // toString is called on the user's first and last name, so both must be present in
                // a successful body; they are copied onto the account so callers can read names
                // from Account alone.
                apiAccountDetail accountDetail = gson.fromJson(responseBody, apiAccountDetail.class);
                response.Account = accountDetail.getAccount();
                response.Account.setFirst_name(accountDetail.getUser().getFirst_name().toString());
                response.Account.setLast_name(accountDetail.getUser().getLast_name().toString());

                // User is the object returned by getUser, so the names copied to Account and those
                // on User come from the same parsed object.
                response.User = accountDetail.getUser();
                response.User.setId(accountDetail.getUser().getId());
                response.User.setFirst_name(accountDetail.getUser().getFirst_name());
                response.User.setLast_name(accountDetail.getUser().getLast_name());
                response.User.setLast_login(accountDetail.getUser().getLast_login());
                response.User.setRole_id(accountDetail.getUser().getRole_id());

                response.Account.setAccount_settings(accountDetail.getAccount().getAccount_settings());

            }

            if (getAccountDetailDelegate != null) {
                getAccountDetailDelegate.GetAccountDetailComplete(response);
            }
        }
    };

    private final Handler getContentGroupsResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetContentGroupsResponse response = new GetContentGroupsResponse();

            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetContentGroups response: %s", responseBody));

            if (response.Success) {
                // Any exception from Gson, such as a body whose shape does not match
                // apiContentGroups, is logged and flips Success to false before the delegate is
                // called, so the delegate never sees Groups half-filled with Success true.
                try {
                    Gson gson = new Gson();
                    response.Groups = gson.fromJson(responseBody, apiContentGroups.class);
                }
                catch(Exception e) {
                    Log.e(TAG, "Exception parsing groups JSON", e);
                    response.Success = false;
                }
            }

            if (getContentGroupsDelegate != null) {
                getContentGroupsDelegate.GetContentGroupsComplete(response);
            }
        }
    };

    private final Handler getCategoriesResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetCategoriesResponse response = new GetCategoriesResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetCategories response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // Categories stays null whenever Success is false, so callers must check Success
                // before reading it.
                response.Categories = gson.fromJson(responseBody, apiCategories.class);
            }

            if (getCategoriesDelegate != null) {
                getCategoriesDelegate.GetCategoriesComplete(response);
            }
        }
    };

    private final Handler getMediaResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetMediaResponse response = new GetMediaResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetMedia response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // The same holds for Medias: it is filled only on success and otherwise stays
                // null.
                response.Medias = gson.fromJson(responseBody, apiMedias.class);
            }

            if (getMediaDelegate != null) {
                getMediaDelegate.GetMediaComplete(response);
            }
        }
    };

    private final Handler getSharedAgendaResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetSharedAgendaResponse response = new GetSharedAgendaResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetSharedAgenda response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // The parsed agendas are stored under the lower-case field sharedAgendas, which is
                // where callers of this endpoint read them.
                response.sharedAgendas = gson.fromJson(responseBody, apiSharedAgendas.class);
            }

            if (getSharedAgendaDelegate != null) {
                getSharedAgendaDelegate.GetSharedAgendaComplete(response);
            }
        }
    };

    private final Handler getConventionResponseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            GetConventionResponse response = new GetConventionResponse();
            String responseBody = ParseResponse(response, msg);

            Log.i(TAG, String.format("ServiceHelper GetConvention response: %s", responseBody));

            if (response.Success) {
                Gson gson = new Gson();
                // The parsed conventions are stored in conventionsList and are left null when the
                // call failed.
                response.conventionsList = gson.fromJson(responseBody, apiConventions.class);
            }

            if (getConventionDelegate != null) {
                getConventionDelegate.GetConventionComplete(response);
            }
        }
    };

    /**
     * Sends only the email address. Like every write call below, it builds a new handler that
     * captures this call's delegate, so overlapping calls each reach their own delegate; the
     * delegate is called without a null check and must be non-null.
     */
    public void ResetPassword(ResetPasswordRequest request, IPasswordResetDelegate delegate, Context context) {

        // Define the handler
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, String.format("ResetPassword response: %s", msg));
                ResetPasswordResponse response = new ResetPasswordResponse();
                // The body is dropped after ParseResponse, so the delegate sees only the status
                // fields and Success.
                ParseResponse(response, msg);
                delegate.PasswordResetComplete(response);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);
        restService.addParam("email", request.emailAddress);

        restService.execute();
    }

    public void PostEvents(PostEventsRequest request, IPostEventsDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, String.format("PostEvents response: %s", msg));
                PostEventsResponse response = new PostEventsResponse();
                ParseResponse(response, msg);
                delegate.PostEventsComplete(response);
            }
        };

        // Dates inside the events are written with the pattern yyyy-MM-dd HH:mm:ss Z, which gives
        // a local date and time followed by a numeric offset such as +0100.
        RestService restService = new RestService(handler, context, request.URL, 2);
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
        String json=gson.toJson(request.events);
        // The serialized array is sent twice: bare as the "events" parameter, and wrapped as
        // {"events":[...]} in the entity body; an empty list gives {"events":[]}.
        String fullJson=String.format("{\"events\":%s}",json);
        Log.i(TAG, String.format("PostEvents json: %s", fullJson));
        restService.addParam("access_token", request.accessToken);
        restService.addParam("events", json);
        restService.setEntity(fullJson);

        restService.execute();
    }

    /**
     * Builds a nested body with group_id and language at the top, and an agenda object holding the
     * title, the same group_id again, and the selected media and category ids.
     */
    public void PostAgenda(PostAgendaRequest request, final IPostAgendaDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final PostAgendaResponse response = new PostAgendaResponse();
                ParseResponse(response, msg);
                delegate.PostAgendaComplete(response);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);
        JSONObject data = new JSONObject();
        try {
            data.put("group_id",request.group_id);
            data.put("language",request.lang_code);

            JSONObject c= new JSONObject();
            c.put("title",request.agenda.title);
            c.put("group_id",request.group_id);

            JSONObject m= new JSONObject();
            // The arrays are sent as objects keyed by position, not as JSON arrays, so a media
            // array holding 5 and 9 becomes {"0":5,"1":9}; an empty array gives {}.
            for(int i = 0; i< request.agenda.arr_media.length; i++){
                m.put(Integer.toString(i), request.agenda.arr_media[i]);
            }

            JSONObject cat= new JSONObject();
            for(int i = 0; i< request.agenda.arr_category.length; i++){
                cat.put(Integer.toString(i), request.agenda.arr_category[i]);
            }

            c.putOpt("medias",m);
            c.putOpt("categories",cat);

            data.putOpt("agenda",c);

        } catch (JSONException e) {
            // After a JSONException, data keeps only the keys added before the failure, and that
            // partial body is still set as the entity and sent.
            e.printStackTrace();
        }
        restService.setEntity(data.toString());

        restService.execute();
    }

    /**
     * Sends one entry per lead field, pairing its form field id with a position in the scanned
     * string, plus the delimiter under the key "delimeter" exactly as spelled here.
     */
    public void PostMapping(PostMappingRequest request, final IPostMappingDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final PostMappingResponse response = new PostMappingResponse();
                final String responseBOdy = ParseResponse(response, msg);
                Log.i(TAG, "LTY; " + responseBOdy);
                delegate.PostMappingComplete(response);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);

        JSONObject data = new JSONObject();

        try {
            JSONArray maps = new JSONArray();
            for (LeadField leadField : request.leadFields) {
                JSONObject single = new JSONObject();
                single.put("id", leadField.getFormfield_id());
                // A null or -1 index is sent as a one-space string, so a field at index 3 gives
                // "index":3 and an unmapped field gives "index":" ".
                if(leadField.getScan_string_index()!=null && leadField.getScan_string_index()!=-1)
                single.put("index", leadField.getScan_string_index());
                else
                    single.put("index"," ");

                maps.put(single);
            }
            data.put("mappings", maps);
            data.put("delimeter", request.delimeter);

        } catch (Exception e) {
            // This catch covers any exception, including one thrown by the getters, and the body
            // built so far is still sent.
            e.printStackTrace();
        }

        Log.i(TAG, "LTY: " + data.toString());
        restService.setEntity(data.toString());


        restService.execute();
    }

    /**
     * Each lead becomes an object with guid, convention_id, startTime and scanString, plus
     * leadAttributes, which maps each field's name to a display value built from the stored
     * response.
     */
    public void PostLead(PostLeadRequest request, final IPostLeadDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final PostLeadResponse response = new PostLeadResponse();
                ParseResponse(response, msg);

                delegate.PostLeadComplete(response);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);
        JSONObject data = new JSONObject();

        try {
            JSONArray leads = new JSONArray();
            for (Lead lead : request.leads) {
                JSONObject single = new JSONObject();

                single.put("guid", lead.getGuid());
                single.put("convention_id", lead.getConvention_id());
                single.put("startTime", lead.getDate());
                single.put("scanString", lead.getScanString());

                JSONObject leadAttributes = new JSONObject();

                // The same leadAttributes object is put into single on every pass, so after the
                // loop it holds every response; a lead with no responses gets no leadAttributes
                // key, and two fields with the same name keep only the last value.
                for (LeadResponse leadResponse : lead.getLeadResponses()) {

                    String name ="";


                    // Text controls send the raw response, while other controls hold option ids
                    // that are turned into option names through the local database, looked up by
                    // the field's convention id, form field id and option id.
                    if (leadResponse.getLeadField().getControltype().equals("textfield") || leadResponse.getLeadField().getControltype().equals("textarea")) {
                        name = leadResponse.getResponse().toString();
                    } else {
                        if (leadResponse.getLeadField().getControltype().equals("multi_select")){

                            // Multi-select responses hold a comma-separated list of option ids
                            String[] option_ids = leadResponse.getResponse().split(",");
                            // For a response "3, 7, ,9" the ids are 3, 7 and 9 after trimming and
                            // skipping blanks; if 3 maps to Red, 7 has no option and 9 maps to
                            // Blue, the value is "Red, Blue", because isFirst only flips once a
                            // name is actually added.
                            boolean isFirst = true;
                            for (String option_id :option_ids) {
                                option_id = option_id.trim(); // remove all spaces before and after the "string"
                                if (!option_id.equals("") && option_id.length()!=0) {

                                    final LeadFieldOption l = DatabaseManager.getInstance()
                                            .getLeadFieldOption(leadResponse.getLeadField().getLead_capture_convention_id(), leadResponse.getLeadField().getFormfield_id(), option_id);
                                    if (l == null) {
                                        continue;
                                    }

                                    if (isFirst) {
                                        name = name + l.getName();
                                        isFirst = false;
                                    } else
                                        name = name + ", "
                                                + l.getName();
                                }
                            }


                        }
                        else {

                            // A single-choice control keeps name empty unless the option exists
                            // and has a non-empty name, so an unknown id is sent as "".
                            final LeadFieldOption l = DatabaseManager.getInstance()
                                    .getLeadFieldOption(leadResponse.getLeadField().getLead_capture_convention_id(), leadResponse.getLeadField().getFormfield_id(), leadResponse.getResponse());

                            if (l != null && l.getName()!= null && l.getName().length()!=0)
                                name = l.getName();
                        }

                    }

                    leadAttributes.put(leadResponse.getLeadField().getName(), name);
                    single.put("leadAttributes", leadAttributes);



                }
                leads.put(single);
            }
            // If a JSONException is raised while building, control skips this line, so the leads
            // array is never attached and the body sent is {}.
            data.putOpt("leads", leads);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        restService.setEntity(data.toString());

        restService.execute();
    }

    /**
     * Posts a lead identifier and convention id and, unlike PostLead, passes the raw body to the
     * delegate along with the parsed status, reusing PostLeadResponse.
     */
    public void PostLeadBadge(PostLeadBadgeRequest request, final IPostLeadBadgeDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final PostLeadResponse response = new PostLeadResponse();
                final String responseBOdy = ParseResponse(response, msg);
                delegate.PostLeadComplete(response, responseBOdy);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);
        JSONObject data = new JSONObject();
        try {

            data.put("lead_id", request.lead_identifier);
            data.put("convention_id", request.convention_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        restService.setEntity(data.toString());

        restService.execute();
    }

    public void Register(RegisterRequest request, final IPostRegisterDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final PostRegisterResponse response = new PostRegisterResponse();
                final String responseBody = ParseResponse(response, msg);
                // Both registration calls hand the delegate the raw body as well, so callers can
                // read any fields ParseResponse does not extract.
                delegate.PostRegisterComplete(response, responseBody);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);
        JSONObject data = new JSONObject();
        try {

            // The name is split on single spaces and only the first two pieces are used: "Ana
            // Maria Lopez" sends Ana and Maria; "Ana " splits to just ["Ana"] because trailing
            // empty strings are dropped, so last_name is NA; " Ana" sends an empty first_name;
            // "Ana  Lopez" with two spaces sends an empty last_name.
            if(request.Name.contains(" ")) {
                String[] nameSeparate = request.Name.split(" ");
                data.put("first_name", nameSeparate[0]);
                data.put("last_name", nameSeparate.length > 1 ? nameSeparate[1] : "NA");
            }else{
                data.put("first_name", request.Name);
                data.put("last_name","NA");
            }

            data.put("email", request.Email);
            data.put("password", request.Password);
            data.put("company", request.companyName);
            data.put("phone", request.Number);
            // The company name is sent unchanged as both company and subdomain.
            data.put("subdomain", request.companyName);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        restService.setEntity(data.toString());

        restService.execute();
    }

    public void RegisterDealer(RegisterDealerRequest request, final IPostRegisterDelegate delegate, Context context) {

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final PostRegisterResponse response = new PostRegisterResponse();
                final String responseBody = ParseResponse(response, msg);
                delegate.PostRegisterComplete(response, responseBody);
            }
        };

        RestService restService = new RestService(handler, context, request.URL, 2);
        JSONObject data = new JSONObject();
        try {

            data.put("first_name", request.firstName);
            data.put("last_name", request.lastName);
            data.put("email", request.email);
            data.put("account_id", request.account_id);
            // The dealer number fills both password and dealer_id, and the names are sent as
            // given, with none of the splitting that Register does.
            data.put("password", request.dealerNumber);
            data.put("dealer_id", request.dealerNumber);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        restService.setEntity(data.toString());

        restService.execute();
    }

}
