/*
 * Finds the app's in-app purchase and turns it into a licence expiry value. queryInappPurchase
 * connects a client. It then reads the "inapp" purchases on a worker thread and posts the first
 * one back on the main looper. fetchLicenseUntil passes that purchase to verifyPurchase, which
 * posts its token, a product id and userId as JSON to a backend and parses the reply. It then
 * calls the client with the user id and token before releasing the expiry. The connection callback
 * stores the client in billingClient, so verifyPurchase depends on queryInappPurchase having
 * connected first.
 */
package com.bravaria.missedcall.billing;

import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.bravaria.missedcall.R;

import e.a.b.a_2;
import e.a.c.c_2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Looks up the in-app license purchase and verifies it with the backend.
 */
public class BillingManager {

    private Context context;
    /**
     * Set only inside the successful connection callback; verifyPurchase calls it with no null
     * check, so it must run after a connection succeeded.
     */
    private b_2 billingClient;
    /**
     * Sent in the backend request body and passed again to the client call in verifyPurchase.
     */
    private String userId;
    /**
     * Lets the anonymous connection callback write this instance's billingClient field.
     */
    private BillingManager self = this;

    public BillingManager(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Returns at once an object that is later given either the first purchase, null, or an
     * exception. A purchase is given only when the query code is 0, the list is non-empty and that
     * first purchase's b() is 1.
     */
    private a_2<j> queryInappPurchase() {
        final a_2<b_2> result = new a_2<>();

        b_2.b_3 builder = b_2.a(context);

        // The purchase update listener is left empty; this class only reads purchases that already
        // exist.
        builder.a(new l() {
            @Override
            public void a(f_2 billingResult, List<j> list) {

            }
        });
        builder.b();

        final b_2 client = builder.a();
        client.a(new d_2() {
            @Override
            public void a(f_2 billingResult) {
                // A result code of 0 is taken as success; only then is the client kept and handed
                // to the chained step below.
                if (billingResult.a() == 0) {
                    self.billingClient = client;
                    result.a(client);
                }
                else {
                    result.a(new Exception(context.getString(R.string.billing_connect_error)));
                }
            }

            @Override
            public void a() {

            }
        });

        // The chained step runs with the connected client and returns a second object, which the
        // purchase query fills.
        return result.b(new c_2<b_2, a_2<j>>() {
            @Override
            public a_2<j> a(final b_2 client) {
                final a_2<j> purchaseResult = new a_2<>();

                // The query runs on its own thread, and its result is posted to the main looper
                // before it is examined.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final j.a_2 purchases = client.a("inapp");
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (purchases.c() == 0) {
                                    List<j> list = purchases.b();

                                    // Only the first purchase is checked; a null or empty list, or
                                    // a first purchase whose b() is not 1, gives null rather than
                                    // an error.
                                    if (list != null && list.size() != 0 && list.get(0).b() == 1) {
                                        purchaseResult.a(list.get(0));
                                    } else {
                                        purchaseResult.a((j) null);
                                    }
                                } else {
                                    result.a(new Exception(context.getString(R.string.billing_connect_error)));
                                }
                            }
                        });
                    }
                });
                thread.start();

                return purchaseResult;
            }
        });
    }

    /**
     * Chains the purchase lookup into verifyPurchase and copies the verified expiry into the
     * returned object; only a non-null purchase is sent for verification.
     */
    public a_2<Long> fetchLicenseUntil() {
        final a_2<Long> licensedUntil = new a_2<>();

        queryInappPurchase().a(new e.a.c.b_2<j>() {
            @Override
            public void a(j purchase) {
                if (purchase != null) {
                    verifyPurchase(purchase).a(new e.a.c.b_2<Long>() {
                        @Override
                        public void a(Long op) {
                            licensedUntil.a(op);
                        }
                    });
                }
            }
        });

        return licensedUntil;
    }

    /**
     * Holds one backend reply: whether it began with "success", the expiry parsed after the colon,
     * and the token that was sent.
     */
    private class VerifiedPurchase {
        private boolean success;
        private long licensedUntil;
        public String purchaseToken;
    }

    /**
     * Sends the purchase to the backend on a worker thread, then on the main looper turns the
     * reply into a VerifiedPurchase or an exception. The chained step calls billingClient with
     * userId and the token. It releases licensedUntil only if that call returns 0 and the backend
     * reported success.
     */
    private a_2<Long> verifyPurchase(final j purchase) {
        final a_2<VerifiedPurchase> result = new a_2<>();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url = new URL("https://billing.example/missedcallapp/verifyiap/");
                    final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");

                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("purchaseToken", purchase.c());
                    jsonBody.put("sku", "com.example.missedcallapp.365d_license_2020");
                    jsonBody.put("user", userId);

                    DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                    output.writeBytes(jsonBody.toString());
                    output.flush();
                    output.close();

                    // getResponseCode completes the request and waits for the status; the body is
                    // read only for 200.
                    int code = urlConnection.getResponseCode();

                    String jsonResponse = "";
                    if(code == 200) {
                        // A failed body read leaves jsonResponse empty, which later counts as an
                        // unsuccessful reply rather than an error.
                        try {
                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            String line;

                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            jsonResponse += sb.toString();
                        }
                        catch (Exception e) {

                        }
                    }
                    urlConnection.disconnect();

                    // The anonymous Runnable can only capture a final local, so the accumulated
                    // response is copied into one.
                    final String response = jsonResponse;
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(code == 200) {
                                VerifiedPurchase verified = new VerifiedPurchase();
                                verified.purchaseToken = purchase.c();
                                verified.success = response.startsWith("success");
                                if (verified.success) {
                                    // Expects "success:<number>": "success:12345" splits into
                                    // ["success", "12345"] and gives 12345. A success reply with
                                    // no colon or a non-numeric second part throws here, on the
                                    // main thread.
                                    verified.licensedUntil = Long.parseLong(response.split(":")[1]);
                                }
                                result.a(verified);
                            }
                            else {
                                // Any status other than 200 becomes an error without the body
                                // being read.
                                result.a(new Exception("request rejected"));
                            }
                        }
                    });
                }
                catch (Exception e) {
                    // Any exception from building the URL, connecting, writing or building the
                    // JSON is reported as a missing internet connection.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            result.a(new Exception(context.getString(R.string.no_internet)));
                        }
                    });
                }
            }
        });
        thread.start();

        return result.b(new c_2<VerifiedPurchase, a_2<Long>>() {
            @Override
            public a_2<Long> a(final VerifiedPurchase verifiedPurchase) {
                final a_2<Long> licensed = new a_2<>();

                // Both this call's response code and the backend verdict must pass before the
                // expiry is released.
                h billingParams = h.c().a(userId).b(verifiedPurchase.purchaseToken).a();
                billingClient.a(billingParams, new i() {
                    @Override
                    public void a(f_2 responseCode, String s) {
                        if (responseCode.a() == 0 && verifiedPurchase.success) {
                            licensed.a(verifiedPurchase.licensedUntil);
                        }
                        else {
                            licensed.a(new Exception(context.getString(R.string.billing_purchase_error)));
                        }
                    }
                });

                return licensed;
            }
        });
    }
}
