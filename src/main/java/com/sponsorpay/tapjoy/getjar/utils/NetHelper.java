/*
 * Reports whether the device currently has an active, connected network.
 */
package com.sponsorpay.tapjoy.getjar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetHelper {
    /**
     * Returns false when there is no active network, when it is not connected, or when the lookup
     * throws.
     */
    public static boolean isHaveInternet(final Context context)
    {
            boolean bFlag = false;
            try
            {
                    ConnectivityManager manager = (ConnectivityManager) context
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo network = manager.getActiveNetworkInfo();
                    if (network != null && network.isConnected())
                    {
                            bFlag = true;
                    }
            } catch (Exception e) {}
            return bFlag;
    }
}
