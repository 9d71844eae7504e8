package HelperClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.teldano.hishaab.MainActivity;

/**
 * Registered by MainActivity for CONNECTIVITY_ACTION. Without a network it shows the offline bar.
 * When the network comes back it shows "back online" and pushes and pulls the pending data
 * through DataSyncHelper.updateSubmit(), the same call MainActivity makes on resume.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity == null) return;

        if (isNetworkConnected(context)) {
            // The sticky broadcast delivered on registration reports the state at start, not a
            // change; MainActivity's own onResume already syncs then.
            if (isInitialStickyBroadcast()) return;
            mainActivity.setOnlineMessage();
            new DataSyncHelper(context).updateSubmit();
        } else {
            mainActivity.setOfflineMessage();
        }
    }

    /**
     * Counts a network that is still connecting as connected, like the other helpers do.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
