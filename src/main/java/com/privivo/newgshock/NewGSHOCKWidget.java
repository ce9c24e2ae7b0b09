/*
 * Runs a home-screen widget that draws a digital watch face with two screens, a clock and an
 * alarm, driven by four buttons whose clicks arrive as broadcasts. Nearly all state lives in
 * static fields shared by every call in the process, and the lasting parts are reloaded from the
 * "persistent" preferences at the start of each redraw. Each redraw in updateAppWidget acts on at
 * most one pending click flag, reads the current time, plays the hourly beep or the alarm when
 * due, and renders every digit as a bitmap from getFontBitmap. SetAlarm schedules a broadcast for
 * the start of the next minute. CriaReceivers must run before the buttons respond, since
 * updateAppWidget binds only PendingIntents that already exist.
 */
package com.privivo.newgshock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class NewGSHOCKWidget extends AppWidgetProvider {

    /**
     * Current time, filled at each redraw; on a 12-hour phone Hour is converted to 1..12, and
     * Month is 1..12.
     */
    private static int Hour;
    private static int Minute;
    private static int Seconds;
    private static int Day;
    private static int Month;
    /**
     * True when the phone uses 24-hour format, set at each redraw; isPM comes from Calendar.AM_PM.
     */
    private static boolean is24H;
    private static boolean isPM;
    /**
     * Al24H says whether AlHour is stored as 0..23; when false AlHour is 1..12 and AlPM holds the
     * half of the day. Both are saved and rewritten on each hour step, so the stored form follows
     * the phone's format at the last edit.
     */
    private static boolean Al24H;
    private static boolean AlPM;
    private static Calendar c;
    /**
     * alarmIntent and alarmMgr hold the pending next-minute broadcast so SetAlarm and onDisabled
     * can cancel it.
     */
    private static PendingIntent alarmIntent;
    private static AlarmManager alarmMgr = null;
    /**
     * Receivers registered on the application context by CriaReceivers; a non-null field means
     * already registered, which keeps registration to once per process.
     */
    private static itReceiver mReceiver;
    /**
     * Backlight on the clock screen; saved in preferences.
     */
    private static boolean light = false;
    /**
     * Screen shown: 0 clock, 1 alarm; saved, and stepped by Mode modulo numTelas.
     */
    private static int TelaAtual = 0;
    private static int estadoBip = 0;//0-off 1-on 2-on1 3-on2
    private static int estadoAlarme = 0;//0-hr 1-min 2-month 3-day
    /**
     * Alarm date and time, with 0 meaning any month or any day; AlHour defaults to 12 and AlMin to
     * 0 until something is saved.
     */
    private static int AlMonth = 0;
    private static int AlHour = 12;
    private static int AlMin = 0;
    private static int Alday = 0;
    private static int numTelas = 2;
    public static boolean ignore = false;
    /**
     * True while the alarm fields are being edited; like estadoAlarme it is never saved, so it is
     * false after a process restart.
     */
    private static boolean adjustClicked = false;
    private static itButton mButtonReceiver;
    private static Intent intentRem;
    private static Intent intentLight;
    private static Intent intentAdjust;
    private static Intent intentMode;
    private static PendingIntent pendingIntentRem;//0
    private static PendingIntent pendingIntentLight;//1
    private static PendingIntent pendingIntentAdjust;//2
    private static PendingIntent pendingIntentMode;//3
    /**
     * Button code (REM or ADJ) last sent to AboutActivity under the extra key extraName.
     */
    public static int extraInt = 0;
    public static final String extraName = "button";
    /**
     * oldAlMinute and startBip keep the alarm from ringing more than once per matching minute:
     * startBip 0 is idle, 1 matched, 2 already rung during minute oldAlMinute.
     */
    private static int oldAlMinute;
    private static int startBip = 0;
    private static InterstitialAd mInterstitialAd;
    /**
     * Pending clicks; updateAppWidget acts on at most one per call, checking Light, Mode, Adjust,
     * then Rem, and clears only the flag it acts on.
     */
    public static boolean btRemClicked, btLightClicked, btModeClicked, btAdjustClicked;
    /**
     * mp plays the button and hourly beep, alarm plays the alarm sound; each is created on first
     * use, restarted only when not already playing, and released in onDisabled.
     */
    private static MediaPlayer mp;
    /**
     * Last weekday text drawn on the clock screen; holds "ER" until the first clock redraw.
     */
    public static String oldWeekDay = "ER";
    private static MediaPlayer alarm;

    /**
     * Button codes, also passed to AboutActivity as the extra value.
     */
    public static final int REM = 0, LIGHT = 1, ADJ = 2, MODE = 3;
    /**
     * Custom broadcast actions; each gets its own PendingIntent and all four are in the button
     * receiver's filter in CriaReceivers.
     */
    public static String BUTTON_REM = "android.appwidget.action.buttonRem";
    public static String BUTTON_LIGHT = "android.appwidget.action.buttonLight";
    public static String BUTTON_ADJUST = "android.appwidget.action.buttonAdjust";
    public static String BUTTON_MODE = "android.appwidget.action.buttonMode";

    /**
     * Redraws one widget: acts on one pending click, saves what it changed, then renders either
     * the clock or the alarm screen from the current time and saved state. Any exception ends the
     * call silently and no update is sent for that widget.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        try {
            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_gshockwidget);
            //CONFIGURA BOTOES
            //Rem
            SharedPreferences pref = context.getSharedPreferences("persistent", Context.MODE_PRIVATE);
            // One editor serves every branch; each change calls commit, which writes before the
            // redraw goes on.
            SharedPreferences.Editor editor = pref.edit();
            // The click handlers exist only after CriaReceivers has run in this process; until
            // then this update leaves the buttons unbound.
            if (pendingIntentRem != null)
                views.setOnClickPendingIntent(
                        R.id.buttonRem,
                        pendingIntentRem);
            //Adjust
            if (pendingIntentAdjust != null)
                views.setOnClickPendingIntent(
                        R.id.buttonAdjust,
                        pendingIntentAdjust);
            //Light
            if (pendingIntentLight != null)
                views.setOnClickPendingIntent(
                        R.id.buttonLight,
                        pendingIntentLight);
            //mode
            if (pendingIntentMode != null)
                views.setOnClickPendingIntent(
                        R.id.buttonMode,
                        pendingIntentMode);
            //Carrega o valores salvos
            TelaAtual = pref.getInt("TelaAtual", 0);
            // Saved state is reloaded on every call, so it survives a process restart, when the
            // statics start again from their defaults.
            light = pref.getBoolean("light", false);
            estadoBip = pref.getInt("estadoBip", 0);
            AlMonth = pref.getInt("AlMonth", 0);
            Alday = pref.getInt("Alday", 0);
            AlHour = pref.getInt("AlHour", 12);
            AlMin = pref.getInt("AlMin", 0);
            AlPM = pref.getBoolean("AlPM", false);
            Al24H = pref.getBoolean("Al24H", false);
            //Tratar os clicks
            if (btLightClicked) {
                btLightClicked = false;
                // Each click plays the beep; a beep still playing is not restarted, so fast clicks
                // do not stack sounds.
                if (mp == null) {
                    mp = MediaPlayer.create(context, R.raw.beepgshock);
                    mp.start();
                } else if (!mp.isPlaying()) {
                    mp.start();
                }

                // On the clock screen Light toggles the backlight image; on the alarm screen it
                // cycles estadoBip 0, 1, 2, 3, 0, which switches the hourly beep and the alarm on
                // and off.
                if (TelaAtual == 0) {
                    if (light) {
                        light = false;
                    } else {
                        light = true;
                    }
                    editor.putBoolean("light", light);
                    editor.commit();
                } else if (TelaAtual == 1) {
                    // Example: 3 steps to 0, turning both sounds off; 0 steps to 1, turning both
                    // on.
                    estadoBip++;
                    if (estadoBip > 3)
                        estadoBip = 0;
                    editor.putInt("estadoBip", estadoBip);
                    editor.commit();
                }
            } else if (btModeClicked) {
                btModeClicked = false;
                if (mp == null) {
                    mp = MediaPlayer.create(context, R.raw.beepgshock);
                    mp.start();
                } else if (!mp.isPlaying()) {
                    mp.start();
                }
                // Outside adjust mode Mode flips between the two screens, with 1 wrapping to 0;
                // inside it, Mode moves the edited alarm field through hour, minute, month, day
                // and back to hour, without saving.
                if (!adjustClicked) {
                    TelaAtual++;
                    if (TelaAtual > numTelas - 1)
                        TelaAtual = 0;
                    editor.putInt("TelaAtual", TelaAtual);
                    editor.commit();
                } else {
                    if (TelaAtual == 0) {
                        adjustClicked = false;//Sai do ajuste
                    } else if (TelaAtual == 1) {
                        estadoAlarme++;
                        if (estadoAlarme > 3)
                            estadoAlarme = 0;
                    }
                }
            } else if (btAdjustClicked) {
                btAdjustClicked = false;
                if (mp == null) {
                    mp = MediaPlayer.create(context, R.raw.beepgshock);
                    mp.start();
                } else if (!mp.isPlaying()) {
                    mp.start();
                }
                // On the alarm screen Adjust toggles adjust mode, and leaving it resets the edited
                // field to hour. On the clock screen it opens AboutActivity with ADJ.
                if (TelaAtual == 0) {
                    adjustClicked = false;
                    extraInt = ADJ;
                    // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
                    // Activity.
                    context.startActivity(new Intent(context, AboutActivity.class).putExtra(extraName, extraInt).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else if (TelaAtual == 1) {
                    if (!adjustClicked) {
                        adjustClicked = true;
                    } else {
                        adjustClicked = false;
                        estadoAlarme = 0;
                    }
                }
            } else if (btRemClicked) {
                btRemClicked = false;

                if (mp == null) {
                    mp = MediaPlayer.create(context, R.raw.beepgshock);
                    mp.start();
                } else if (!mp.isPlaying()) {
                    mp.start();
                }
                // Rem edits the selected alarm field only while adjusting on the alarm screen. On
                // the clock screen it opens AboutActivity with REM.
                if (adjustClicked) {
                    if (TelaAtual == 1) {
                        if (estadoAlarme == 0) {
                            AlHour++;
                            // A 24-hour phone stores the alarm as 0..23 and folds a saved PM hour
                            // into it. Example: 3 PM becomes 4 + 12 = 16 and AlPM is cleared, 12 PM
                            // becomes 13 and 12 AM 1; 23 steps to 0.
                            if (is24H) {
                                if (!Al24H && AlHour == 13)
                                    AlHour = 1;
                                if (AlPM)
                                    AlHour += 12;
                                if (AlHour > 23)
                                    AlHour = 0;
                                Al24H = true;
                                AlPM = false;
                            } else {
                                // On a 12-hour phone a stored 24-hour value is first folded back
                                // to 1..12 with AlPM set. Stepping past 12 wraps to 1 keeping
                                // AlPM, and reaching 12 flips AlPM: 11 AM steps to 12 PM, 12 PM to
                                // 1 PM, 11 PM to 12 AM.
                                if (Al24H) {
                                    if (AlHour > 12) {
                                        AlHour -= 12;
                                        AlPM = true;
                                    }
                                }
                                Al24H = false;
                                if (AlHour > 12)
                                    AlHour = 1;
                                else if (AlHour == 12) {
                                    if (!AlPM)
                                        AlPM = true;
                                    else
                                        AlPM = false;
                                }
                            }
                            // The hour, PM flag and form are saved together so the next load sees
                            // a matching set.
                            editor.putInt("AlHour", AlHour);
                            editor.putBoolean("AlPM", AlPM);
                            editor.putBoolean("Al24H", Al24H);
                            editor.commit();
                        } else if (estadoAlarme == 1) {
                            // Minutes wrap from 59 to 0.
                            AlMin++;
                            if (AlMin > 59)
                                AlMin = 0;
                            editor.putInt("AlMin", AlMin);
                            editor.commit();
                        } else if (estadoAlarme == 2) {
                            // Month steps 1..12, then 0, which the alarm check treats as any
                            // month.
                            AlMonth++;
                            if (AlMonth > 12)
                                AlMonth = 0;
                            editor.putInt("AlMonth", AlMonth);
                            editor.commit();
                        } else if (estadoAlarme == 3) {
                            // Day 0 means any day. The top value depends on AlMonth: for 2 it is
                            // 29 when the current year is divisible by 4 and 28 otherwise, 30 for
                            // 0 and the other months of 30 days (even up to July, odd from
                            // August), and 31 for the rest.
                            Alday++;
                            // Example: AlMonth 4 is even and below 8, so day 31 wraps to 0;
                            // AlMonth 9 is odd and at least 8, so the same; AlMonth 7 is odd and
                            // below 8, so 31 is allowed.
                            if (AlMonth % 2 == (AlMonth < 8 ? 0 : 1)) {
                                if (AlMonth == 2) {
                                    if ((Calendar.getInstance().get(Calendar.YEAR) % 4) == 0) {
                                        if (Alday > 29)
                                            Alday = 0;
                                    } else {
                                        if (Alday > 28)
                                            Alday = 0;
                                    }
                                } else {
                                    if (Alday > 30)
                                        Alday = 0;
                                }
                            } else {
                                if (Alday > 31)
                                    Alday = 0;
                            }
                            editor.putInt("Alday", Alday);
                            editor.commit();
                        }
                    }
                } else {
                    if (TelaAtual == 0) {
                        extraInt = REM;
                        context.startActivity(new Intent(context, AboutActivity.class).putExtra(extraName, extraInt).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }

            c = Calendar.getInstance();
            Hour = c.get(Calendar.HOUR_OF_DAY);
            Minute = c.get(Calendar.MINUTE);
            Day = c.get(Calendar.DATE);
            // Calendar.MONTH counts from 0, so 1 is added to match AlMonth's 1..12.
            Month = c.get(Calendar.MONTH) + 1;


            if (c.get(Calendar.AM_PM) == Calendar.PM)
                isPM = true;
            else
                isPM = false;

            //CHECAR SE O APARELHO É 24H
            if (DateFormat.is24HourFormat(context)) {
                is24H = true;
            } else {
                is24H = false;
                // 12-hour display: 0 becomes 12 and 13..23 become 1..11, so 18 shows as 6 with
                // isPM true.
                if (Hour > 12)
                    Hour -= 12;
                else if (Hour == 0)
                    Hour = 12;
            }
            // horaPlayAlarm is the alarm hour in the phone's current format, the same form Hour
            // has now, so the two compare directly.
            int horaPlayAlarm = AlHour;
            // The alarm is PM when AlPM is set or when a stored 24-hour value is 12 or above.
            boolean alarmPM = AlPM || (Al24H && AlHour > 11);
            // Example: stored 24-hour 0 shows as 12 on a 12-hour phone, and 18 as 6. A stored
            // 12-hour 3 PM becomes 15 on a 24-hour phone, 12 PM 12 and 12 AM 0.
            if (Al24H) {
                if (!is24H) {
                    if (AlHour == 0)
                        horaPlayAlarm = 12;
                    if (AlHour > 12) {
                        horaPlayAlarm -= 12;
                    }
                }

            } else {
                if (is24H) {
                    if (AlHour == 12)
                        horaPlayAlarm = 0;
                    if (AlPM)
                        horaPlayAlarm += 12;
                }
            }
            //Play do bip
            if ((estadoBip == 1 || estadoBip == 3) && Minute == 0) {
                // The hourly beep (estadoBip 1 or 3) plays on any redraw that falls in minute 0
                // and finds mp idle.
                if (mp == null) {
                    mp = MediaPlayer.create(context, R.raw.beepgshock);
                    mp.start();
                } else if (!mp.isPlaying()) {
                    mp.start();
                }
            }
            //CHECA O ALARME
            if (estadoBip == 1 || estadoBip == 2) {
                //CHECAR O DIA
                if (startBip == 0) {
                    // Month and day both 0 fire every day. isPM must equal alarmPM, as the alarm
                    // screen shows it.
                    if (Alday == 0 && AlMonth == 0) {//todos os dias
                        if (Hour == horaPlayAlarm && ((isPM == alarmPM) && Minute == AlMin))
                            startBip = 1;
                    } else if (Month == AlMonth || AlMonth == 0) {//mes especifico
                        if ((Day == Alday || Alday == 0) && Hour == horaPlayAlarm && (isPM == alarmPM) && Minute == AlMin)
                            startBip = 1;
                    }
                }

                // Once matched, the alarm sound starts and the minute is recorded; startBip stays
                // 2 until the minute changes, so further redraws in that minute do not ring again.
                if (startBip == 1) {
                    startBip = 2;
                    oldAlMinute = Minute;
                    if (alarm == null) {
                        alarm = MediaPlayer.create(context, R.raw.alarm);
                        alarm.start();
                    } else if (!alarm.isPlaying()) {
                        alarm.start();
                    }

                }
                // Example: an alarm at 7:30 rings on the 7:30 redraw and the 7:31 redraw resets
                // startBip to 0. This reset runs only while the alarm is enabled.
                if (startBip == 2) {
                    if (oldAlMinute != Minute)
                        startBip = 0;
                }
            }

            //FIM CHECA ALARME
            //Acende o bip
            if (estadoBip == 1) {
                // Bip1 marks the alarm and Bip2 the hourly beep, matching the estadoBip values
                // that enable each sound.
                views.setViewVisibility(R.id.imageViewBip1, View.VISIBLE);
                views.setViewVisibility(R.id.imageViewBip2, View.VISIBLE);
            } else if (estadoBip == 0) {
                views.setViewVisibility(R.id.imageViewBip1, View.INVISIBLE);
                views.setViewVisibility(R.id.imageViewBip2, View.INVISIBLE);
            } else if (estadoBip == 2) {
                views.setViewVisibility(R.id.imageViewBip1, View.VISIBLE);
                views.setViewVisibility(R.id.imageViewBip2, View.INVISIBLE);
            } else if (estadoBip == 3) {
                views.setViewVisibility(R.id.imageViewBip1, View.INVISIBLE);
                views.setViewVisibility(R.id.imageViewBip2, View.VISIBLE);
            }


            //ILUMINA O RELOGIO
            if (light) {
                views.setImageViewResource(R.id.imageView, R.drawable.gshock_light);
            } else
                views.setImageViewResource(R.id.imageView, R.drawable.gshock);

            //SETA O REM
            views.setImageViewBitmap(R.id.imageViewREM, getFontBitmap(context, "REM", Color.BLACK, 4, 1));



            //Atualiza o relogio
            if (TelaAtual == 0) {//MOSTRA O RELOGIO
                //Checar o 24h / am - pm
                if (is24H) {
                    // Only one of the 24H and AM/PM labels is visible; both use the default
                    // typeface (type 1).
                    views.setViewVisibility(R.id.imageView24H, View.VISIBLE);
                    views.setViewVisibility(R.id.imageViewAMPM, View.INVISIBLE);
                    views.setImageViewBitmap(R.id.imageView24H, getFontBitmap(context, "24H", Color.BLACK, 7, 1));
                } else {
                    views.setViewVisibility(R.id.imageViewAMPM, View.VISIBLE);
                    views.setViewVisibility(R.id.imageView24H, View.INVISIBLE);
                    if (isPM)
                        views.setImageViewBitmap(R.id.imageViewAMPM, getFontBitmap(context, "PM", Color.BLACK, 6, 1));
                    else
                        views.setImageViewBitmap(R.id.imageViewAMPM, getFontBitmap(context, "AM", Color.BLACK, 6, 1));
                }

                //Setar hora

                views.setImageViewBitmap(R.id.imageViewClockH1, getFontBitmap(context, (Hour / 10 == 0 ? "" : String.format("%d", (Hour / 10))), Color.BLACK, 28, 0));
                // The hour tens digit is blank when zero, so 9:05 draws as blank, 9, 0, 5; minutes
                // always keep both digits.
                views.setImageViewBitmap(R.id.imageViewClockH2, getFontBitmap(context, String.format("%d", (Hour % 10)), Color.BLACK, 28, 0));
                // This slot is drawn from empty text, giving a bitmap only as wide as the padding.
                views.setImageViewBitmap(R.id.imageViewAspas, getFontBitmap(context, "", Color.BLACK, 28, 0));
                views.setImageViewBitmap(R.id.imageViewClock2P, getFontBitmap(context, ":", Color.BLACK, 28, 0));
                views.setImageViewBitmap(R.id.imageViewClockM1, getFontBitmap(context, String.format("%d", (Minute / 10)), Color.BLACK, 28, 0));
                views.setImageViewBitmap(R.id.imageViewClockM2, getFontBitmap(context, String.format("%d", (Minute % 10)), Color.BLACK, 28, 0));

                // Month and day drop a zero tens digit too: March 7 draws as blank, 3, dash,
                // blank, 7.
                views.setImageViewBitmap(R.id.imageViewMes1, getFontBitmap(context, (Month / 10 == 0 ? "" : String.format("%d", (Month / 10))), Color.BLACK, 18, 0));
                views.setImageViewBitmap(R.id.imageViewMes2, getFontBitmap(context, String.format("%d", (Month % 10)), Color.BLACK, 18, 0));
                views.setImageViewBitmap(R.id.imageViewTraco, getFontBitmap(context, "-", Color.BLACK, 18, 0));
                views.setImageViewBitmap(R.id.imageViewDia1, getFontBitmap(context, (Day / 10 == 0 ? "" : String.format("%d", (Day / 10))), Color.BLACK, 18, 0));
                views.setImageViewBitmap(R.id.imageViewDia2, getFontBitmap(context, String.format("%d", (Day % 10)), Color.BLACK, 18, 0));
                // The weekday text is drawn and stored in oldWeekDay in one step.
                views.setImageViewBitmap(R.id.imageViewWeekDay, getFontBitmap(context, (oldWeekDay = Utility.getDayOfWeek()), Color.BLACK, 18, 0));
            } else if (TelaAtual == 1) {//Mostra o Alarme
                // The alarm screen shows horaPlayAlarm, so the shown hour and the hour the alarm
                // fires on stay in step.
                int horaAlarme = horaPlayAlarm;

                //Arrumars os outros numeros
                views.setImageViewBitmap(R.id.imageViewWeekDay, getFontBitmap(context, "AL", Color.BLACK, 18, 0));
                // On the alarm screen the weekday slot shows AL and the seconds slots are cleared
                // with empty bitmaps.
                views.setImageViewBitmap(R.id.imageViewSec1, getFontBitmap(context, "", Color.BLACK, 20, 0));
                views.setImageViewBitmap(R.id.imageViewSec2, getFontBitmap(context, "", Color.BLACK, 20, 0));
                //Checar o 24h / am - pm
                if (is24H) {
                    views.setViewVisibility(R.id.imageView24H, View.VISIBLE);
                    views.setViewVisibility(R.id.imageViewAMPM, View.INVISIBLE);
                    views.setImageViewBitmap(R.id.imageView24H, getFontBitmap(context, "24H", Color.BLACK, 7, 1));
                } else {
                    views.setViewVisibility(R.id.imageViewAMPM, View.VISIBLE);
                    views.setViewVisibility(R.id.imageView24H, View.INVISIBLE);
                    // On a 12-hour phone the alarm shows PM when alarmPM is set.
                    if (alarmPM)
                        views.setImageViewBitmap(R.id.imageViewAMPM, getFontBitmap(context, "PM", Color.BLACK, 6, 1));
                    else
                        views.setImageViewBitmap(R.id.imageViewAMPM, getFontBitmap(context, "AM", Color.BLACK, 6, 1));
                }


                // The field under edit (estadoAlarme while adjusting) is drawn gray, the rest
                // black. Example: while adjusting minutes, AlMin 7 draws as a gray 0 and a gray 7.
                views.setImageViewBitmap(R.id.imageViewClockH1, getFontBitmap(context, (horaAlarme / 10 == 0 ? "" : String.format("%d", (horaAlarme / 10))), (estadoAlarme == 0 && adjustClicked ? Color.GRAY : Color.BLACK), 28, 0));
                views.setImageViewBitmap(R.id.imageViewClockH2, getFontBitmap(context, String.format("%d", (horaAlarme % 10)), (estadoAlarme == 0 && adjustClicked ? Color.GRAY : Color.BLACK), 28, 0));
                views.setImageViewBitmap(R.id.imageViewClock2P, getFontBitmap(context, ":", Color.BLACK, 28, 0));
                views.setImageViewBitmap(R.id.imageViewClockM1, getFontBitmap(context, String.format("%d", (AlMin / 10)), (estadoAlarme == 1 && adjustClicked ? Color.GRAY : Color.BLACK), 28, 0));
                views.setImageViewBitmap(R.id.imageViewClockM2, getFontBitmap(context, String.format("%d", (AlMin % 10)), (estadoAlarme == 1 && adjustClicked ? Color.GRAY : Color.BLACK), 28, 0));

                //Month
                if (AlMonth == 0) {
                    // Month 0 (any month) draws as one dash; day 0 (any day) draws as two dashes.
                    views.setImageViewBitmap(R.id.imageViewMes1, getFontBitmap(context, "", (estadoAlarme == 2 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                    views.setImageViewBitmap(R.id.imageViewMes2, getFontBitmap(context, "-", (estadoAlarme == 2 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                } else {
                    views.setImageViewBitmap(R.id.imageViewMes1, getFontBitmap(context, (AlMonth / 10 == 0 ? "" : String.format("%d", (AlMonth / 10))), (estadoAlarme == 2 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                    views.setImageViewBitmap(R.id.imageViewMes2, getFontBitmap(context, String.format("%d", (AlMonth % 10)), (estadoAlarme == 2 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                }
                views.setImageViewBitmap(R.id.imageViewTraco, getFontBitmap(context, "-", Color.BLACK, 18, 0));
                //day
                if (Alday == 0) {
                    views.setImageViewBitmap(R.id.imageViewDia1, getFontBitmap(context, "-", (estadoAlarme == 3 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                    views.setImageViewBitmap(R.id.imageViewDia2, getFontBitmap(context, "-", (estadoAlarme == 3 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                } else {
                    views.setImageViewBitmap(R.id.imageViewDia1, getFontBitmap(context, (Alday / 10 == 0 ? "" : String.format("%d", (Alday / 10))), (estadoAlarme == 3 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                    views.setImageViewBitmap(R.id.imageViewDia2, getFontBitmap(context, String.format("%d", (Alday % 10)), (estadoAlarme == 3 && adjustClicked ? Color.GRAY : Color.BLACK), 18, 0));
                }
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each system update replaces the pending next-minute broadcast, then redraws every listed
     * widget; a failure on one id does not stop the rest.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SetAlarm(context);
        for (int appWidgetId : appWidgetIds) {

            try {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs when the first instance is placed; sets up the screen-on and button receivers and the
     * button PendingIntents.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        CriaReceivers(context);
    }

    /**
     * Runs when the last instance is removed; unregisters the receivers, releases both players and
     * cancels the pending broadcast, nulling each field so a later onEnabled creates them again.
     * Errors are swallowed so super.onDisabled still runs.
     */
    @Override
    public void onDisabled(Context context) {
        try {
            if (mReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            if (mButtonReceiver != null) {
                context.getApplicationContext().unregisterReceiver(mButtonReceiver);
                mButtonReceiver = null;
            }

            if (mp != null) {
                mp.release();
                mp = null;
            }
            if (alarm != null) {
                alarm.release();
                alarm = null;
            }
            if (alarmMgr != null) {
                alarmMgr.cancel(alarmIntent);
                alarmMgr = null;
                alarmIntent = null;
            }
            if (mInterstitialAd != null) {
                mInterstitialAd.setAdListener(null);
                mInterstitialAd = null;
            }
        } catch (Exception ignored) {
        }
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * Converts dp to whole pixels by truncation using the display density, so 28 dp at density 2.0
     * gives 56; returns 0 if the conversion throws.
     */
    public static int convertDiptoPix(Context context, float valor) {
        int retorno = 0;
        try {
            retorno = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor, context.getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }
        return retorno;
    }

    /**
     * Renders text into a bitmap sized to fit: width is the measured text plus size/9 of padding
     * on each side, height is size/0.75, and the baseline sits at y = size, leaving a third of
     * size below it. Example: 28 dp at density 2.0 gives size 56, padding 6, height 74. Returns
     * null if anything fails.
     */
    public static Bitmap getFontBitmap(Context context, String text, int color, float size_dp, int type) {


        int size = convertDiptoPix(context, size_dp);
        int padding_spacing = size / 9;
        Bitmap bitmap = null;
        try {
            // get a typeface from the assets directory; type 1 uses the default font instead
            Paint paint = new Paint();
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGIB.TTF");
            if (type == 1)
                tf = Typeface.defaultFromStyle(Typeface.NORMAL);
            // set the typeface in the paint; there's lots of styling options here
            paint.setAntiAlias(true);
            paint.setTypeface(tf);


            paint.setColor(color);
            paint.setTextSize(size);

            // prepare the offscreen bitmap
            int width = (int) (paint.measureText(text) + (padding_spacing * 2));
            int height = (int) (size / 0.75f);
            // ARGB_4444 keeps transparency around the glyphs at 16 bits per pixel.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            // prepare the canvas and render the text on the bitmap surface
            Canvas c = new Canvas(bitmap);
            c.drawText(text, padding_spacing, size, paint);
        } catch (Exception ignored) {
        }
        return bitmap;
    }

    /**
     * Replaces the single pending next-minute broadcast to the Alarm receiver. The same intent and
     * request code 0 yield a matching PendingIntent, so cancel finds the earlier one. Errors are
     * swallowed.
     */
    void SetAlarm(Context context) {
        try {
            if (alarmMgr != null)
                alarmMgr.cancel(alarmIntent);
            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, Alarm.class);
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);


            // Schedule the next update at the start of the next minute
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR is 0..11, and Calendar is lenient by default, so setting it to 12
            // rolls into the next half-day. Example: 10:59:30 schedules 11:00:00, and 11:59 PM
            // schedules midnight.
            int h1 = calendar.get(Calendar.HOUR);
            int m1 = calendar.get(Calendar.MINUTE);
            if (m1 == 59) {
                m1 = 0;
                h1++;
            } else
                m1++;
            if (h1 > 23)
                h1 = 0;
            calendar.set(Calendar.HOUR, h1);
            calendar.set(Calendar.MINUTE, m1);
            calendar.set(Calendar.SECOND, 0);
            // RTC_WAKEUP with setExact fires at that wall-clock time even while the device sleeps.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);


        } catch (Exception ignored) {

        }
    }

    /**
     * Each receiver, intent and PendingIntent is created only when its field is null, so repeated
     * calls only fill in what is missing.
     */
    public static void CriaReceivers(Context context) {
        try {
            if (mReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                // Screen-on broadcasts reach only receivers registered at runtime, which is why
                // this one is registered here.
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);

                mReceiver = new itReceiver();
                // registerReceiver is not allowed on the context given to a manifest-declared
                // receiver, so the application context is used.
                context.getApplicationContext().registerReceiver(mReceiver, intentFilter);
            }
            IntentFilter btfl = new IntentFilter();
            btfl.addAction(BUTTON_REM);
            btfl.addAction(BUTTON_LIGHT);
            btfl.addAction(BUTTON_ADJUST);
            btfl.addAction(BUTTON_MODE);
            if (intentRem == null)
                intentRem = new Intent(BUTTON_REM);
            if (intentLight == null)
                intentLight = new Intent(BUTTON_LIGHT);
            if (intentAdjust == null)
                intentAdjust = new Intent(BUTTON_ADJUST);
            if (intentMode == null)
                intentMode = new Intent(BUTTON_MODE);
            // All four use request code 0 but different actions, so the intents are not equal and
            // each button gets its own PendingIntent; FLAG_UPDATE_CURRENT keeps an existing one
            // and refreshes its extras.
            if (pendingIntentRem == null)
                pendingIntentRem = PendingIntent.getBroadcast(
                        context,
                        0, intentRem, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntentLight == null)
                pendingIntentLight = PendingIntent.getBroadcast(
                        context,
                        0, intentLight, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntentAdjust == null)
                pendingIntentAdjust = PendingIntent.getBroadcast(
                        context,
                        0, intentAdjust, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntentMode == null)
                pendingIntentMode = PendingIntent.getBroadcast(
                        context,
                        0, intentMode, PendingIntent.FLAG_UPDATE_CURRENT);

            // The button receiver listens for all four actions in the filter built above.
            if (mButtonReceiver == null) {
                mButtonReceiver = new itButton();
                context.getApplicationContext().registerReceiver(mButtonReceiver, btfl);
            }
        } catch (Exception ignored) {
        }
    }
}
