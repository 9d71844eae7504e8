package com.teldano.hishaab;

import HelperClass.JavaScriptInterface;
import HelperClass.URLs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Shows the bKash recharge page in a WebView. The extras from RechargeActivity are posted to
 * URLs.BKASH_URL as a form body, like every other backend call. The page reports back through
 * JavaScriptInterface, registered as "Android", which opens errorActivity or successActivity.
 */
public class BkashActivity extends AppCompatActivity {

    /**
     * Both results go back to RechargeActivity, whose showAlerts() prints the paymentError or
     * paymentSuccess and trxId extras.
     */
    public static Class<?> errorActivity = RechargeActivity.class;
    public static Class<?> successActivity = RechargeActivity.class;

    private static final String[] POST_KEYS = {"amount", "r_amount", "agent_id", "user_id", "user_name", "user_name_bn"};

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the page's own redirects inside this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JavaScriptInterface(BkashActivity.this), "Android");

        webView.postUrl(URLs.BKASH_URL, postData().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds the application/x-www-form-urlencoded body. A missing extra is sent as "".
     */
    private String postData() {
        StringBuilder body = new StringBuilder();
        for (String key : POST_KEYS) {
            String value = getIntent().getStringExtra(key);
            if (body.length() > 0) body.append('&');
            try {
                body.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return body.toString();
    }
}
