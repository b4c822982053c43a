/*
 * Runs off the UI thread. SuccessCallback starts it with the instance token, and it POSTs a JSON
 * body with user, number hash, secret and token to the registration endpoint. Only HTTP 200 counts
 * as success and posts SuccessRunnable to the UI thread. Any other status or exception posts
 * ErrorRunnable instead, so the widgets are touched only from the UI thread.
 */
package com.bravaria.missedcall.setup;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class RegisterRequest implements Runnable {
    final SuccessCallback callback;

    final String token;
    RegisterRequest(SuccessCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }
        public void run() {
        HttpURLConnection connection;
        try {
            URL url = new URL("https://functions.example/app/register/");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept","application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            JSONObject jsonParam = new JSONObject();
            // user and numberHash come from SetupState, which SubmitListener sets just before the
            // token fetch starts.
            jsonParam.put("user", SetupState.user);
            jsonParam.put("number", SetupState.numberHash);
            jsonParam.put("secret", callback.listener.secret);
            jsonParam.put("token", token);
            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();
            // getResponseCode blocks until the server's status line arrives, so this thread waits
            // here for the reply.
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            if (responseCode == 200) {
                callback.listener.fragment.getActivity().runOnUiThread(new SuccessRunnable(this));
            } else {
                throw new Exception("request rejected");
            }
        } catch (Exception ex) {
            // When getActivity() returns null the failure is dropped with no UI feedback. A null on the
            // success path throws inside the try and also ends here.
            if (callback.listener.fragment.getActivity()==null) {
                return;
            }
            callback.listener.fragment.getActivity().runOnUiThread(new ErrorRunnable(this));
        }
    }
    }
