/*
 * Forces every placed NewGSHOCKWidget to redraw by calling its onUpdate directly with the current
 * widget ids, then calls NewGSHOCKWidget.CriaReceivers with the received context.
 */
package com.privivo.newgshock;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class Alarm extends BroadcastReceiver {
    private int[] ids;
    private NewGSHOCKWidget myWidget = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The ids are looked up only while myWidget is null, so within one instance widgets added
        // later are missing from the cached array.
        if (myWidget == null) {
            ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NewGSHOCKWidget.class));
            myWidget = new NewGSHOCKWidget();
        }
        myWidget.onUpdate(context.getApplicationContext(), AppWidgetManager.getInstance(context.getApplicationContext()), ids);
        NewGSHOCKWidget.CriaReceivers(context);
    }

}
