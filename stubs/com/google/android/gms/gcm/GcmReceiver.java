// Stand-in for Google Cloud Messaging's GcmReceiver: passes a received message on to the app's own listener service
// (the category that addressed the broadcast to this package is dropped: the service's filter names the action only).
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        service.removeCategory(context.getPackageName());
        context.startService(service);
    }
}
