/*
 * A started Service that callers launch through startIAPService, which builds an explicit intent
 * for this class; onBind returns null, so it is only started, never bound.
 */
package com.jb.gosmspro.theme.gjtheme2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jb.gosms.billing.PurchaseObserver;

public class ApplytThemeIAPService extends Service {

    private static final int IAP_NOT_SUPPORTED = 6;

    private PurchaseObserver mObserver;

    public static void startIAPService(Context context) {
        Intent intent = new Intent(context, ApplytThemeIAPService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
