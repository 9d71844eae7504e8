/*
 * Sends a password to a mobile number through an HTTP POST to the SMS endpoint, using Volley. The
 * user's stored mobile number and password from "userInfo" go with it. Responses and errors are
 * shown as toasts. One request queue on the application context is created lazily and reused by
 * every call.
 */
package HelperClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teldano.hishaab.R;

import java.util.HashMap;
import java.util.Map;

public class SmsHelper {

    public static void sendPassword(Context context, String mobile, String password){

        // Both values default to "0" when nothing is stored. They are read once per call and
        // captured by the request.
        SharedPreferences sp_info = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        String user_mobile = sp_info.getString("user_mobile","0");
        String user_password = sp_info.getString("user_password","0");

        StringRequest request = new StringRequest(Request.Method.POST, URLs.SMS_URL,
                response -> {

                    // Any response text containing "Success" counts as sent. Everything else shows
                    // the generic error.
                    if(response.contains("Success"))
                        Toast.makeText(context,R.string.password_sent,Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(context,R.string.error_message,Toast.LENGTH_LONG).show();

                }, error -> {

                    // On a Volley error, the connectivity check only chooses which message to
                    // show: the generic error when a network is active, or the no-connection
                    // message otherwise.
                    if(isNetworkConnected(context)) {
                        Toast.makeText(context, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("mobile",mobile);
                params.put("message",context.getString(R.string.your_hishaab_password_is)+" "+password);
                params.put("user_mobile",user_mobile);
                params.put("user_password",user_password);
                params.put("unique","");

                return params;
            }
        };
        RequestQueue requestQueue = getRequestQueue(context);
        // Turns off response caching, so every call really sends the request.
        request.setShouldCache(false);
        requestQueue.add(request);

    }
    private static RequestQueue sRequestQueue;

    /**
     * Synchronized, so concurrent first calls create only one queue. It uses the application
     * context so the queue does not keep a reference to the caller's context.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    /**
     * Counts a network that is still connecting as connected.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
}
