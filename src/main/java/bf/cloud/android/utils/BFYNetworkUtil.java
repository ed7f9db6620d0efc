package bf.cloud.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测.
 */
public class BFYNetworkUtil {

    /**
     * Returns 1 for wifi, 2 for a mobile network, 3 for any other connected network and 4 when
     * there is no connection.
     */
    public static int detectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network is treated like one that is not connected: both give 4.
        if (info == null || !info.isConnected()) {
            return 4;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            // Any type other than wifi or mobile, such as ethernet, gives 3.
            default:
                return 3;
        }
    }
}
