/*
 * Lets script in a WebView that this object is added to report a payment outcome. Each annotated
 * method opens a result activity with the outcome in its extras, clearing the activities above it,
 * and then reloads the locale through the main activity's static instance.
 */
package HelperClass;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.teldano.hishaab.BkashActivity;
import com.teldano.hishaab.MainActivity;

public class JavaScriptInterface {
    Context mContext;

    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void onError(String error) {
        Intent intent = new Intent(mContext, BkashActivity.errorActivity);
        intent.putExtra("paymentError", error);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        MainActivity.instance.loadLocale();
    }

    @JavascriptInterface
    public void onSuccess(String trxId, String paymentSuccess) {
        Intent intent = new Intent(mContext, BkashActivity.successActivity);
        intent.putExtra("paymentSuccess", paymentSuccess);
        intent.putExtra("trxId", trxId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        MainActivity.instance.loadLocale();
    }

}
