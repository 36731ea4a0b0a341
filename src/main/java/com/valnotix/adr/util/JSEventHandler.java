/*
 * Takes a string message, drops its first 14 characters, parses the rest as a JSON object and
 * dispatches on its functionname field; only sendEmailWithPDFAttachmentFromHTML is acted on. That
 * handler decodes args[2] from Base64 into UTF-8 HTML and reads args[4] as the email address. JSON
 * errors are printed and swallowed.
 */
package com.valnotix.adr.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSEventHandler {
    private static final String SENDEMAILWITHPDFATTACHMENTFROMHTML = "sendEmailWithPDFAttachmentFromHTML";

    public static void handle(String message){
        // A message shorter than 14 characters throws StringIndexOutOfBoundsException, which the
        // JSONException catch does not handle.
        message = message.substring(14);
        try {
            JSONObject json = new JSONObject(message);
            // A missing functionname throws JSONException and is caught below; any other function
            // name is ignored.
            if(json.getString("functionname").equals(SENDEMAILWITHPDFATTACHMENTFROMHTML)){
                sendEmailWithPdfAttachment(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void sendEmailWithPdfAttachment(JSONObject data){
        try {
            JSONArray dataArray = data.getJSONArray("args");
            String base64EncodedHtml = (String) dataArray.get(2);
            byte[] decoded = Base64.decode(base64EncodedHtml, Base64.DEFAULT);
            String html = new String(decoded, "UTF-8");
            String emailAddress = (String) dataArray.get(4);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void parseMessage(JSONObject message){


    }
}
