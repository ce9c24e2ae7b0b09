package com.privivo.newgshock;

/**
 * Screen-on receiver registered by NewGSHOCKWidget.CriaReceivers: repaints every widget just as
 * the minute tick does.
 */
public class itReceiver extends Alarm {
}
