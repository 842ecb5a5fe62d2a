/*
 * Runs a periodic round of checks that post reminder and status notifications and run the privacy
 * cleaner, based on saved settings, battery level and free memory. Each start runs every check in
 * turn and then re-arms an alarm that restarts this service one minute later and every minute
 * after, so the checks repeat for as long as the alarm stands.
 */
package service;

import Manager.GameManager;
import Manager.NotiFicationManager;

import Util.UserData;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class ServiceDoBg extends IntentService {

    public ServiceDoBg() {
        super("ServiceDoBg");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //not use
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserData.getInstance().init(this);

        // A dateAfter result of 2 or more for the saved junk-clean value triggers the reminder;
        // the memory-boost check below uses the same rule.
        if (GameManager.dateAfter(UserData.getInstance().getmJunkClean()) >= 2) {
            NotiFicationManager.getInstance().showJunkCleanerNotification(this);
        }
        if (GameManager.dateAfter(UserData.getInstance().getmMemoryBoost()) >= 2) {
            NotiFicationManager.getInstance().showMemoryBoosterNotification(this);
        }
        if (UserData.ismNotification()) {

            // Saving modes 1 and 2 count the battery as low at a level of 30 or less, and mode 0
            // at 50 or less. For example, level 40 in mode 1 fails both low tests and, being below
            // 99.8, gets the level notification, while level 40 in mode 0 gets the low one.
            if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(this) <= 30 && (UserData.getInstance().getSavingMode() == 1 || UserData.getInstance().getSavingMode() == 2)) {
                NotiFicationManager.getInstance().showBatteryLowNotification(this);
            } else if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(this) <= 50 && UserData.getInstance().getSavingMode() == 0) {
                NotiFicationManager.getInstance().showBatteryLowNotification(this);
            } else if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(this) >= 99.8f && UserData.ismNotification()) {
                NotiFicationManager.getInstance().showBatteryFullNotification(this);
            } else {
                NotiFicationManager.getInstance().showBatteryLevelNotification(this);
            }
        }
        if (UserData.ismDiskSpaceNoti()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotiFicationManager.getInstance().showDiskSpaceJBNotification(this);
            } else {
                NotiFicationManager.getInstance().showDiskSpaceLJBNotification(this);
            }
        }
        if (UserData.ismPrivacyCleaner()) {
            GameManager.deleteHistoryMarket(this);
        }
        if (UserData.ismBrowserPrivacy()) {

        }
        if (UserData.ismBatterySaver()) {
            if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(this) <= 30 && (UserData.getInstance().getSavingMode() == 1 || UserData.getInstance().getSavingMode() == 2)) {
                if (UserData.getInstance().getSavingMode() == 1) {

                } else if (UserData.getInstance().getSavingMode() == 2) {

                }
            } else if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(this) <= 50 && UserData.getInstance().getSavingMode() == 0) {
            }
        }

        // The float cast keeps the division fractional; for example, 1000 free of 8000 total gives
        // 12.5, truncated to 12, which is under 15 and so triggers the low-memory notification if
        // it is enabled.
        float memoryPerctage = ((float) GameManager.getAvailableMemory(this) / GameManager.getTotalRAMInLong() * 100f);

        if ((int) memoryPerctage < 15) {
            if (UserData.ismLowMemoryNotify()) {
                NotiFicationManager.getInstance().showLowMemoryNotification(this);
            }
        }

        Intent myIntent = new Intent(ServiceDoBg.this, ServiceDoBg.class);
        PendingIntent pendingIntent = PendingIntent.getService(ServiceDoBg.this, 1, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 1); // First time

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // This uses the same one-minute repeat as GameBoostService; the different target class
        // keeps the two PendingIntents distinct even though both use request code 1.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, pendingIntent);

        return super.onStartCommand(intent, flags, startId);
    }
}
