package AdapterClass;

import com.teldano.hishaab.CashPayment;
import com.teldano.hishaab.CashReceive;

/**
 * Requests runtime permissions on the cash payment and cash receive screens.
 */
public final class PermissionRequester {

    /**
     * One overload per screen keeps each call typed to its own activity. That activity receives
     * the permission result.
     */
    public static void requestPermission(CashReceive activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
    public static void requestPermission(CashPayment activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
