/*
 * Robolectric tests drive the widget provider and its two activities through the framework pieces
 * they use: the launcher, the shadow AppWidgetManager, AlarmManager and broadcasts. Each test
 * fixes the local clock with at(), adds a widget, and then clicks its buttons, fires the scheduled
 * alarm, sends a broadcast or calls onUpdate. It then compares the drawn ImageView bitmaps with
 * getFontBitmap renders, reads the "persistent" preferences, or checks whether a captured
 * MediaPlayer is playing. setUp clears and resets the provider's static fields so no state carries
 * over between tests, and tearDown restores the default time zone that at() replaces.
 */
package com.privivo.newgshock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The app's jobs as Android joins them: launcher, home screen, AlarmManager and broadcasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGSHOCKWidgetTest {
    /**
     * Captured when the test instance is built, before any at() call, so tearDown can put back the
     * JVM-wide default that at() and the weekday test overwrite.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the create listener
     * in setUp; index 0 is the first sound started.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Application app;
    private SharedPreferences prefs;
    private AlarmManager alarmManager;
    /**
     * Layout the shadow manager inflated for the latest addWidget; click, drawn, shows and
     * background all read from it.
     */
    private View widget;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("persistent", Context.MODE_PRIVATE);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every media source reports a 100 ms duration and no preparation delay, so a started
        // player finishes on its own; alarmRingsOnceAtItsTime relies on it stopping within one
        // second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Robolectric keeps the app's static fields from the previous test's Application.
        for (Field field : NewGSHOCKWidget.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Field.set(null, null) would throw on a primitive field, so only static, non-final
            // reference fields other than String are nulled; the primitive state fields are reset
            // by name just below.
            if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive() && field.getType() != String.class) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        set("adjustClicked", false);
        set("estadoAlarme", 0);
        set("startBip", 0);
        // Every test starts with the phone in 12-hour format unless it switches with phoneHours.
        phoneHours("12");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void startScreenShowsBannerAndClosesOnCloseOrBack() {
        // setup() runs the activity through create, start and resume before the banner and buttons
        // are checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewMain).getVisibility());
        main.findViewById(R.id.buttonCloseMain).performClick();
        assertTrue(main.isFinishing());

        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }

    @Test
    public void addingTheWidgetRegistersReceiversDrawsTheClockAndSchedulesTheTick() {
        at(9, 5);
        addWidget();

        assertTrue(registered().contains(itReceiver.class) && registered().contains(itButton.class));
        Calendar now = Calendar.getInstance();
        // In 12-hour form 9:05 leaves the hour tens cell blank; shows compares against a black
        // render at size 28.
        assertTrue(shows(R.id.imageViewClockH1, "", 28) && shows(R.id.imageViewClockH2, "9", 28));
        assertTrue(shows(R.id.imageViewClockM1, "0", 28) && shows(R.id.imageViewClockM2, "5", 28));
        // Only the units digits of month and date are checked, so December (12) expects "2" and
        // the 31st expects "1".
        assertTrue(shows(R.id.imageViewMes2, String.valueOf((now.get(Calendar.MONTH) + 1) % 10), 18));
        assertTrue(shows(R.id.imageViewDia2, String.valueOf(now.get(Calendar.DATE) % 10), 18));
        assertTrue(shows(R.id.imageViewWeekDay, Utility.getDayOfWeek(), 18));
        // AM and REM are compared with a last getFontBitmap argument of 1, unlike the 0 that shows
        // uses.
        assertTrue(drawn(R.id.imageViewAMPM).sameAs(NewGSHOCKWidget.getFontBitmap(app, "AM", Color.BLACK, 6, 1)));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.imageView24H).getVisibility());
        assertTrue(drawn(R.id.imageViewREM).sameAs(NewGSHOCKWidget.getFontBitmap(app, "REM", Color.BLACK, 4, 1)));
        assertEquals(R.drawable.gshock, background());
        // The tick lands on the next whole minute at second zero: 9:05:10 schedules 9:06:00.
        assertNextTickAt(9, 6);
    }

    @Test
    public void minuteTickRepaintsAndSchedulesTheNextTick() throws Exception {
        at(9, 5);
        addWidget();
        at(9, 6);
        // Sends the scheduled PendingIntent as AlarmManager would at its trigger time; idle then
        // runs the resulting broadcast on the main looper.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        idle();
        assertTrue(shows(R.id.imageViewClockM2, "6", 28));
        assertNextTickAt(9, 7);
    }

    @Test
    public void screenOnRepaints() {
        at(9, 5);
        addWidget();
        at(9, 7);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(shows(R.id.imageViewClockM2, "7", 28));
    }

    @Test
    public void lightTogglesBacklightOnClockScreenAndCyclesBipsOnAlarmScreen() {
        addWidget();
        // On the clock screen the first light press swaps the background, stores light as true and
        // starts the first sound.
        click(R.id.buttonLight);
        assertEquals(R.drawable.gshock_light, background());
        assertTrue(prefs.getBoolean("light", false));
        assertTrue(players.get(0).isPlaying());
        click(R.id.buttonLight);
        assertEquals(R.drawable.gshock, background());

        click(R.id.buttonMode);
        // Expected Bip1/Bip2 visibility after each press; starting from 0, estadoBip goes 1, 2, 3,
        // 0, so 1 shows both, 2 only Bip1, 3 only Bip2 and 0 neither.
        int[][] bips = {{View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.INVISIBLE}, {View.INVISIBLE, View.VISIBLE}, {View.INVISIBLE, View.INVISIBLE}};
        for (int state = 0; state < 4; state++) {
            click(R.id.buttonLight);
            assertEquals((state + 1) % 4, prefs.getInt("estadoBip", -1));
            assertEquals(bips[state][0], widget.findViewById(R.id.imageViewBip1).getVisibility());
            assertEquals(bips[state][1], widget.findViewById(R.id.imageViewBip2).getVisibility());
        }
    }

    @Test
    public void modeSwitchesBetweenClockAndAlarmScreen() {
        at(9, 5);
        addWidget();
        click(R.id.buttonMode);
        // With no stored alarm, the alarm screen shows AL in the weekday cell, a blank seconds
        // cell, 12:00 and dashes for month and day.
        assertTrue(shows(R.id.imageViewWeekDay, "AL", 18) && shows(R.id.imageViewSec2, "", 20));
        assertTrue(shows(R.id.imageViewClockH1, "1", 28) && shows(R.id.imageViewClockH2, "2", 28));
        assertTrue(shows(R.id.imageViewClockM1, "0", 28) && shows(R.id.imageViewClockM2, "0", 28));
        assertTrue(shows(R.id.imageViewMes2, "-", 18) && shows(R.id.imageViewDia2, "-", 18));
        click(R.id.buttonMode);
        assertTrue(shows(R.id.imageViewClockM2, "5", 28) && shows(R.id.imageViewWeekDay, Utility.getDayOfWeek(), 18));
    }

    @Test
    public void adjustModeStepsEachAlarmFieldInGray() {
        addWidget();
        click(R.id.buttonMode);
        // Adjust enters editing on the alarm screen; Rem steps the field being edited and Mode
        // moves to the next one, in the order hour, minute, month, day.
        click(R.id.buttonAdjust);
        click(R.id.buttonRem);
        // One Rem takes the default hour from 12 to 1, and the field being edited is drawn in
        // gray.
        assertTrue(drawn(R.id.imageViewClockH2).sameAs(NewGSHOCKWidget.getFontBitmap(app, "1", Color.GRAY, 28, 0)));
        click(R.id.buttonMode);
        click(R.id.buttonRem);
        click(R.id.buttonRem);
        assertTrue(drawn(R.id.imageViewClockM2).sameAs(NewGSHOCKWidget.getFontBitmap(app, "2", Color.GRAY, 28, 0)));
        // Once Mode moves on to the minutes, the hour is drawn in black again.
        assertTrue(shows(R.id.imageViewClockH2, "1", 28));
        click(R.id.buttonMode);
        click(R.id.buttonRem);
        click(R.id.buttonMode);
        click(R.id.buttonRem);
        // The second Adjust press leaves editing, and the stepped values are stored: hour 1,
        // minute 2, month 1, day 1.
        click(R.id.buttonAdjust);
        assertTrue(shows(R.id.imageViewMes2, "1", 18) && shows(R.id.imageViewDia2, "1", 18));
        assertEquals(1, prefs.getInt("AlHour", 0));
        assertEquals(2, prefs.getInt("AlMin", 0));
        assertEquals(1, prefs.getInt("AlMonth", 0));
        assertEquals(1, prefs.getInt("Alday", 0));
    }

    @Test
    public void remAndAdjustOnClockScreenOpenAbout() {
        addWidget();
        // Each row pairs a button id with the string the opened AboutActivity must show.
        int[][] buttons = {{R.id.buttonRem, R.string.RemClicked}, {R.id.buttonAdjust, R.string.AdjClicked}};
        for (int[] button : buttons) {
            click(button[0]);
            // The click starts AboutActivity; the captured intent builds it, so any extras the
            // widget put in reach the activity.
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(app.getString(button[1]), ((TextView) about.findViewById(R.id.textViewBtClicked)).getText().toString());
            about.findViewById(R.id.buttonCloseAbout).performClick();
            assertTrue(about.isFinishing());
        }
    }

    @Test
    public void hourlyChimeBeepsAtMinuteZero() throws Exception {
        // With estadoBip 3, 10:59 creates no player, but the tick at 11:00 starts one.
        prefs.edit().putInt("estadoBip", 3).commit();
        at(10, 59);
        addWidget();
        assertTrue(players.isEmpty());
        at(11, 0);
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        idle();
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void alarmRingsOnceAtItsTime() {
        at(7, 30);
        // estadoBip 2 with an alarm at 7:30 AM for any month and day (0, 0) matches the clock set
        // by at(7, 30).
        setAlarm(2, 7, false, 0, 0);
        addWidget();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // One second of looper time outlasts the 100 ms media duration, so the alarm sound has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(players.get(0).isPlaying());
        // A second update in the same minute must leave the first player stopped.
        update();
        assertFalse(players.get(0).isPlaying());
    }

    @Test
    public void removingTheLastWidgetUnregistersReleasesAndCancels() {
        at(7, 30);
        setAlarm(2, 7, false, 0, 0);
        addWidget();
        // The light press creates a second player, so disabling must release two.
        click(R.id.buttonLight);
        new NewGSHOCKWidget().onDisabled(app);

        assertFalse(registered().contains(itReceiver.class) || registered().contains(itButton.class));
        // END is the state a released MediaPlayer reaches.
        assertEquals(2, players.size());
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // No tick alarm remains scheduled after the last widget is disabled.
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        new NewGSHOCKWidget().onEnabled(app);
        assertTrue(registered().contains(itReceiver.class) && registered().contains(itButton.class));
    }

    @Test
    public void clockFollowsThePhonesTwelveOrTwentyFourHours() {
        // Just after midnight, 12-hour form reads 12, not 0.
        at(0, 15);
        addWidget();
        assertTrue(shows(R.id.imageViewClockH1, "1", 28) && shows(R.id.imageViewClockH2, "2", 28));
        at(15, 15);
        // In 24-hour form 15:15 shows 15 and the 24H marker hides AM/PM; back in 12-hour form it
        // reads 3 with a blank tens cell and PM.
        phoneHours("24");
        update();
        assertTrue(shows(R.id.imageViewClockH1, "1", 28) && shows(R.id.imageViewClockH2, "5", 28));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.imageView24H).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.imageViewAMPM).getVisibility());
        phoneHours("12");
        update();
        assertTrue(shows(R.id.imageViewClockH1, "", 28) && shows(R.id.imageViewClockH2, "3", 28));
        assertTrue(drawn(R.id.imageViewAMPM).sameAs(NewGSHOCKWidget.getFontBitmap(app, "PM", Color.BLACK, 6, 1)));
    }

    @Test
    public void alarmHourStepsByThePhonesHours() {
        // The widget starts on the alarm screen (TelaAtual 1) with a stored alarm hour of 11.
        prefs.edit().putInt("TelaAtual", 1).putInt("AlHour", 11).commit();
        addWidget();
        click(R.id.buttonAdjust);
        click(R.id.buttonRem);
        // In 12-hour form 11 steps to 12 and sets PM; 12 then steps to 1 and PM stays set.
        assertAlarmHour(12, true, false);
        click(R.id.buttonRem);
        assertAlarmHour(1, true, false);

        phoneHours("24");
        prefs.edit().putInt("AlHour", 12).commit();
        update();
        // In 24-hour form a stored hour of 12 draws "2" in gray, and Rem then stores 13 with AlPM
        // false and Al24H true.
        assertTrue(drawn(R.id.imageViewClockH2).sameAs(NewGSHOCKWidget.getFontBitmap(app, "2", Color.GRAY, 28, 0)));
        click(R.id.buttonRem);
        assertAlarmHour(13, false, true);
        // A 12-hour alarm at 3 PM stepped in 24-hour form becomes 16, so the hour is converted to
        // 15 before the step.
        prefs.edit().putInt("AlHour", 3).putBoolean("AlPM", true).putBoolean("Al24H", false).commit();
        update();
        click(R.id.buttonRem);
        assertAlarmHour(16, false, true);
        // 23 steps to 0, wrapping the 24-hour day.
        prefs.edit().putInt("AlHour", 23).commit();
        click(R.id.buttonRem);
        assertAlarmHour(0, false, true);

        phoneHours("12");
        // A 24-hour 14 stepped in 12-hour form becomes 3 with PM: 14 is read as 2 PM, then
        // stepped.
        prefs.edit().putInt("AlHour", 14).commit();
        update();
        click(R.id.buttonRem);
        assertAlarmHour(3, true, false);
    }

    @Test
    public void alarmDayWrapsAtTheMonthsLastDay() throws Exception {
        prefs.edit().putInt("TelaAtual", 1).commit();
        addWidget();
        click(R.id.buttonAdjust);
        set("estadoAlarme", 3);
        // Uses only the divisible-by-four rule, so the expected February result is 29 in such
        // years and 0 otherwise.
        boolean leap = Calendar.getInstance().get(Calendar.YEAR) % 4 == 0;
        // Each row is month, current day and expected next day: stepping past a month's last day
        // gives 0, so June 30 and November 30 go to 0, December 30 goes to 31, and month 0 (any
        // month) stops at 30.
        int[][] cases = {{2, 28, leap ? 29 : 0}, {6, 30, 0}, {11, 30, 0}, {12, 30, 31}, {0, 30, 0}};
        for (int[] monthDayNext : cases) {
            prefs.edit().putInt("AlMonth", monthDayNext[0]).putInt("Alday", monthDayNext[1]).commit();
            click(R.id.buttonRem);
            assertEquals("month " + monthDayNext[0], monthDayNext[2], prefs.getInt("Alday", -1));
        }
    }

    @Test
    public void alarmMatchesMonthAndDayWithZeroForAny() throws Exception {
        at(7, 30);
        addWidget();
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the stored 1-to-12 month.
        int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DATE);
        assertTrue(rings(month, 0, false));
        assertTrue(rings(0, day, false));
        // month % 12 + 1 always differs from the current month (12 gives 1), and day % 28 + 1
        // always differs from the current day (28 gives 1, 31 gives 4).
        assertFalse(rings(month % 12 + 1, 0, false));
        assertFalse(rings(0, day % 28 + 1, false));
        // A 7:30 PM alarm must not ring at 7:30 AM.
        assertFalse(rings(0, 0, true));
        assertTrue(rings(0, 0, false));
    }

    @Test
    public void alarmHourMatchesAcrossTheTwelveAndTwentyFourHourForms() throws Exception {
        phoneHours("24");
        at(12, 30);
        addWidget();
        assertTrue(rings(12, true, 0, 0));
        phoneHours("12");
        // With Al24H now stored true, an hour of 12 must still ring after the phone returns to
        // 12-hour form, and the alarm screen shows PM.
        prefs.edit().putBoolean("Al24H", true).putInt("TelaAtual", 1).commit();
        assertTrue(rings(12, false, 0, 0));
        assertTrue(drawn(R.id.imageViewAMPM).sameAs(NewGSHOCKWidget.getFontBitmap(app, "PM", Color.BLACK, 6, 1)));
        at(7, 30);
        // At 7:30 AM a 24-hour alarm hour of 19 is 7 PM, so it must not ring; setAlarm leaves
        // Al24H true.
        assertFalse(rings(19, false, 0, 0));
    }

    @Test
    public void weekdayShowsItsTwoLetterCode() {
        addWidget();
        String[] codes = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
        for (int days = 0; days < 7; days++) {
            // Offsets in whole days move the local date one day per pass, so seven passes show
            // every weekday; DAY_OF_WEEK counts Sunday as 1.
            TimeZone.setDefault(new SimpleTimeZone(days * 24 * 60 * 60 * 1000, "test"));
            update();
            assertTrue(shows(R.id.imageViewWeekDay, codes[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], 18));
        }
    }

    /**
     * Alarm at 7:30 on the given month and day, matching at(7, 30).
     */
    private boolean rings(int month, int day, boolean pm) throws Exception {
        return rings(7, pm, month, day);
    }

    /**
     * Clears the static alarm and startBip so an earlier ring does not suppress this one; true
     * only if the first player created by this update is playing.
     */
    private boolean rings(int hour, boolean pm, int month, int day) throws Exception {
        set("alarm", null);
        set("startBip", 0);
        players.clear();
        setAlarm(1, hour, pm, month, day);
        update();
        return !players.isEmpty() && players.get(0).isPlaying();
    }

    private List<Class<?>> registered() {
        List<Class<?>> registered = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            registered.add(wrapper.broadcastReceiver.getClass());
        return registered;
    }

    /**
     * AlMin is always 30, so a matching alarm needs the clock set with at(hour, 30).
     */
    private void setAlarm(int estadoBip, int hour, boolean pm, int month, int day) {
        prefs.edit().putInt("estadoBip", estadoBip).putInt("AlHour", hour).putInt("AlMin", 30).putBoolean("AlPM", pm)
                .putInt("AlMonth", month).putInt("Alday", day).commit();
    }

    private void assertAlarmHour(int hour, boolean pm, boolean twentyFourHour) {
        assertEquals(hour, prefs.getInt("AlHour", -1));
        assertEquals(pm, prefs.getBoolean("AlPM", false));
        assertEquals(twentyFourHour, prefs.getBoolean("Al24H", false));
    }

    private void assertNextTickAt(int hour, int minute) {
        ScheduledAlarm next = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar tick = Calendar.getInstance();
        tick.setTimeInMillis(next.triggerAtTime);
        assertEquals(hour, tick.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, tick.get(Calendar.MINUTE));
        assertEquals(0, tick.get(Calendar.SECOND));
    }

    /** Places the local time at hour:minute:10 by the default time zone, as Calendar reads the real clock. */
    private void at(int hour, int minute) {
        long day = 24L * 60 * 60 * 1000;
        // currentTimeMillis % day is the UTC time of day; at 03:00:00 UTC (10,800,000) the target
        // 9:05:10 (32,710,000) gives an offset of 21,910,000 ms. When the target is earlier than
        // the UTC time, Java's % keeps the sign, so the offset is negative and stays under one
        // day.
        long offset = ((hour * 60L + minute) * 60 * 1000 + 10_000 - System.currentTimeMillis() % day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private void phoneHours(String hours) {
        // Writes TIME_12_24 ("12" or "24"), the system setting the widget reads to choose its hour
        // format.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, hours);
    }

    private void addWidget() {
        // onEnabled runs first so the receivers exist; createWidget then runs the provider's
        // update, whose views getViewFor returns.
        new NewGSHOCKWidget().onEnabled(app);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(NewGSHOCKWidget.class, R.layout.new_gshockwidget);
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private void update() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Calls onUpdate directly with every current widget id, just as a system update would.
        new NewGSHOCKWidget().onUpdate(app, manager, manager.getAppWidgetIds(new ComponentName(app, NewGSHOCKWidget.class)));
    }

    private void click(int button) {
        widget.findViewById(button).performClick();
        // Runs the work the click posted, such as the broadcast it sends, before the test reads
        // the views.
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every checked cell holds a BitmapDrawable; the cast fails if a cell was given another kind
     * of drawable.
     */
    private Bitmap drawn(int cell) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(cell)).getDrawable()).getBitmap();
    }

    private boolean shows(int cell, String text, int size) {
        return drawn(cell).sameAs(NewGSHOCKWidget.getFontBitmap(app, text, Color.BLACK, size, 0));
    }

    private int background() {
        // Returns the resource id the background drawable was created from, e.g. gshock or
        // gshock_light.
        return shadowOf(((ImageView) widget.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a private static field of the provider by name; primitive fields need a boxed value
     * of matching type.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = NewGSHOCKWidget.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
