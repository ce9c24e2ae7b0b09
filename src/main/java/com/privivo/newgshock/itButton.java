/*
 * Handles widget button broadcasts: each recognized action sets its matching static click flag on
 * NewGSHOCKWidget, and if any flag is true afterwards every placed widget is redrawn through a
 * direct onUpdate call. The flags are static state that NewGSHOCKWidget reads during that update;
 * this class only ever sets them to true and never clears them. Exceptions are swallowed, so a
 * failed update drops the click without an error.
 */
package com.privivo.newgshock;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class itButton extends BroadcastReceiver {
    private int[] ids;
    private NewGSHOCKWidget myWidget = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (NewGSHOCKWidget.BUTTON_REM.equals(intent.getAction())) {
                NewGSHOCKWidget.btRemClicked = true;
            }

            if (NewGSHOCKWidget.BUTTON_LIGHT.equals(intent.getAction())) {
                NewGSHOCKWidget.btLightClicked = true;
            }

            if (NewGSHOCKWidget.BUTTON_ADJUST.equals(intent.getAction())) {
                NewGSHOCKWidget.btAdjustClicked = true;
            }

            if (NewGSHOCKWidget.BUTTON_MODE.equals(intent.getAction())) {
                NewGSHOCKWidget.btModeClicked = true;
            }

            // Because the flags are static, one still true from an earlier broadcast also triggers
            // this update, even when the current action matches none of the four.
            if(NewGSHOCKWidget.btLightClicked || NewGSHOCKWidget.btModeClicked || NewGSHOCKWidget.btAdjustClicked || NewGSHOCKWidget.btRemClicked) {
                // The widget ids are cached on the first update of this instance, so widgets added
                // later are not included.
                if (myWidget == null) {
                    ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, NewGSHOCKWidget.class));
                    myWidget = new NewGSHOCKWidget();
                }
                myWidget.onUpdate(context.getApplicationContext(), AppWidgetManager.getInstance(context.getApplicationContext()), ids);
            }
        }catch(Exception ignored) {}

    }

}
