/*
 * Creates a Salesforce Lead through two chained asynchronous requests. CreateLead stores the
 * delegate and the form fields, and refreshAuthToken trades the refresh token for a new access
 * token. refreshTokenHandler saves that token on the selected account, and doCreateLead then posts
 * the lead as JSON. createLeadHandler reports success, or the reply's message, to the delegate
 * through Complete. The delegate and the pending request live in fields shared by both steps, so
 * only one lead should be in flight at a time, and both Handlers bind to the Looper of the thread
 * that constructs the service, which is where replies are handled.
 */
package com.valnotix.adr.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.service.apimodels.salesforce.apiAuth;
import com.valnotix.adr.service.interfaces.ICreateLeadDelegate;
import com.valnotix.adr.service.request.CreateLeadRequest;
import com.valnotix.adr.service.response.CreateLeadResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesforceService {

    private static final String TAG = "com.valnotix.appdataroom";
    private ICreateLeadDelegate createLeadDelegate;

    private final String refreshToken;
    private final String instanceURL;
    /**
     * Replaced by every successful refresh before any lead is posted, so the value given to the
     * constructor is never sent in a request.
     */
    private String token;

    public SalesforceService(String token, String refreshToken, String instanceURL) {
        this.token = token;
        this.refreshToken = refreshToken;
        this.instanceURL = instanceURL;
    }

    /**
     * Returns at once, and the outcome arrives later through delegate.Complete. A second call
     * before Complete replaces the stored delegate and request, so replies still pending then go
     * to the newer ones.
     */
    public void CreateLead(String firstName, String lastName, String email, String company, String phoneNumber, Context context, ICreateLeadDelegate delegate) {
        // Store an reference to the delegate object
        createLeadDelegate = delegate;

        CreateLeadRequest createLeadRequest = new CreateLeadRequest();
        createLeadRequest.setFirstName(firstName);
        createLeadRequest.setLastName(lastName);
        createLeadRequest.setEmail(email);
        createLeadRequest.setCompany(company);
        createLeadRequest.setPhoneNumber(phoneNumber);

        // Store a reference to allow us to create the lead after we have renewed the token
        this.createLeadRequest = createLeadRequest;
        this.refreshAuthToken(context);
    }

    /**
     * Written by CreateLead and read by doCreateLead once the token refresh succeeds.
     */
    private CreateLeadRequest createLeadRequest;

    private void refreshAuthToken(Context context) {
        // The system property adr.salesForceAuthURL overrides the resource value. "token" is
        // appended with no separator, so a base of "X/" yields "X/token".
        String baseURL = System.getProperty("adr.salesForceAuthURL", context.getResources().getString(R.string.SalesForceAuthURL));
        String clientID = context.getResources().getString(R.string.SalesForceClientID);

        String url = String.format("%s%s", baseURL, "token");
        RestService restServiceLogin = new RestService(refreshTokenHandler, context, url, 2);
        restServiceLogin.addParam("grant_type", "refresh_token");
        restServiceLogin.addParam("refresh_token", refreshToken);
        restServiceLogin.addParam("client_id", clientID);
        restServiceLogin.execute();
    }

    /**
     * msg.obj must be a Bundle holding the raw reply under "result". A refresh error skips the
     * lead post and reports Success false with GetMessage's text, which is empty when the reply
     * has no "message" key.
     */
    private final Handler refreshTokenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = ((Bundle) msg.obj).getString("result");
            // The response carries the access token, so its body is not logged
            Log.i(TAG, "SalesforceHelper refreshtoken response received");

            if(!HasError(response)) {
                Gson gson = new Gson();
                apiAuth auth = gson.fromJson(response, apiAuth.class);
                token = auth.getAccess_token();

                // Update cached access token
                Account account = DatabaseManager.getInstance().getSession().getSelectedAccount();
                account.setSalesforceToken(token);
                DatabaseManager.getInstance().updateAccount(account);

                // Create the lead with the new access token
                doCreateLead();
            }
            else {
                CreateLeadResponse createLeadResponse = new CreateLeadResponse();
                createLeadResponse.Success = false;
                createLeadResponse.ErrorMessage = GetMessage(response);

                // Notify the delegate
                if(createLeadDelegate != null) {
                    createLeadDelegate.Complete(createLeadResponse);
                }
            }
        }
    };

    private void doCreateLead() {
        String url = String.format("%s%s", instanceURL, "/services/data/v26.0/sobjects/Lead/");
        // Passes the application instance as the Context, since the context given to CreateLead is
        // not stored.
        RestService restServiceLogin = new RestService(createLeadHandler, AppDataRoom.getInstance(), url, 2);

        JSONObject json = new JSONObject();
        // A JSONException is only logged, and the body then holds just the fields put before it.
        try {
            json.put("FirstName", createLeadRequest.getFirstName());
            json.put("LastName", createLeadRequest.getLastName());
            json.put("Email", createLeadRequest.getEmail());
            json.put("Company", createLeadRequest.getCompany());
            json.put("Phone", createLeadRequest.getPhoneNumber());
        }
        catch (JSONException e) {
            Log.e(TAG, "Exception encountered", e);
        }

        restServiceLogin.setEntity(json.toString());
        restServiceLogin.addHeader("Content-type", "application/json");
        // Sends the token refreshed just before, as a Bearer credential.
        restServiceLogin.addHeader("Authorization", String.format("Bearer %s", token));
        restServiceLogin.addHeader("Accept", "application/json");
        restServiceLogin.execute();
    }

    /**
     * Success means HasError found no error key. Parse failures count as errors, because
     * HasError returns true then.
     */
    private final Handler createLeadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = ((Bundle) msg.obj).getString("result");
            // Unlike the refresh reply, this body is logged in full.
            Log.i(TAG, String.format("SalesforceHelper createLead response: %s", response));

            // Populate response
            CreateLeadResponse createLeadResponse = new CreateLeadResponse();
            // ErrorMessage is filled only on failure, so on success it keeps CreateLeadResponse's
            // default.
            createLeadResponse.Success = !HasError(response);
            if(!createLeadResponse.Success) {
                createLeadResponse.ErrorMessage = GetMessage(response);
            }

            // Notify the delegate
            if(createLeadDelegate != null) {
                createLeadDelegate.Complete(createLeadResponse);
            }
        }
    };

    /**
     * True when the reply, or the first element of a JSON array reply, has "errorCode" or an
     * OAuth "error". Unparseable text and empty arrays return true. A null reply throws.
     */
    private boolean HasError(String response) {
        boolean hasError = false;
        try{
            JSONObject jObject;
            if(response.startsWith("[")) {
                JSONArray jArray = new JSONArray(response);
                jObject = jArray.getJSONObject(0);
            }
            else {
                jObject = new JSONObject(response);
            }

            hasError = jObject.has("errorCode") || jObject.has("error");
        } catch(JSONException e){
            e.printStackTrace();
            hasError = true;
        }

        return hasError;
    }

    /**
     * Parses the reply as HasError does and returns the first object's "message", or "" when the
     * key is missing or the text does not parse. For example, [{"message":"Required fields are
     * missing","errorCode":"REQUIRED_FIELD_MISSING"}] gives "Required fields are missing". A null
     * reply throws at startsWith.
     */
    private String GetMessage(String response) {
        String message = "";
        try{
            JSONObject jObject;
            if(response.startsWith("[")) {
                JSONArray jArray = new JSONArray(response);
                jObject = jArray.getJSONObject(0);
            }
            else {
                jObject = new JSONObject(response);
            }

            if(jObject.has("message")) {
                message = jObject.getString("message");
            }
        } catch(JSONException e){
            e.printStackTrace();
        }

        return message;
    }

}
