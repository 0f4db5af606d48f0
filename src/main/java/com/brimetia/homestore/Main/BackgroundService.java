/*
 * Receiver that reacts to two broadcasts. On a connectivity change it checks three things: a
 * network is up, the update check is enabled, and more than the configured number of days have
 * passed since the stored timestamp. If all hold, it records the time and starts IPGetter with a
 * result receiver. When IPGetter reports result true, onReceiveResult starts the Download service.
 * On the result action it posts one notification per app listed in updateAvailableApps, skipping
 * those whose pending intent still exists.
 */
package com.brimetia.homestore.Main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.brimetia.homestore.IPGetter;
import com.brimetia.homestore.MyResultReceiver;
import com.brimetia.homestore.R;

import java.util.ArrayList;
import java.util.Arrays;

public class BackgroundService extends BroadcastReceiver  implements MyResultReceiver.Receiver {

    private MyResultReceiver mReceiver;
    private Context context;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A fresh receiver is made per broadcast, bound to a Handler on the calling thread.
        // IPGetter's reply therefore reaches this instance's onReceiveResult, which uses the
        // context saved below.
        mReceiver = new MyResultReceiver(new Handler());
        mReceiver.setReceiver(this);

        this.context = context;

        if(intent.getAction().equals("result")){
            notif(context);
        }

        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){

            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Connecting counts as connected, so the check can pass before the link is fully up.
            boolean isConnected = (networkInfoWifi != null && networkInfoWifi.isConnectedOrConnecting()) ||
                    (networkInfoMobile != null && networkInfoMobile.isConnectedOrConnecting());

            if (isConnected){

                long milliseconds = System.currentTimeMillis();
                // 86,400,000 ms fits in an int. days*day is computed as a long because day is
                // long, e.g. 7 days gives 604,800,000 ms.
                long day = 1000*60*60*24;

                SharedPreferences sharedPreferences = context.getSharedPreferences("com.example.homestore.prefs",Context.MODE_PRIVATE);
                // Defaults to 0, so the first connected broadcast passes the interval test.
                long prevMilliseconds = sharedPreferences.getLong("mili",0L);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                int days = sharedPref.getInt("days_interval_update", 7);
                boolean checked_update = sharedPref.getBoolean("checked_update", true);

                // The timestamp is written before IPGetter runs, so the next check waits a full
                // interval even if this one yields nothing.
                if(milliseconds - prevMilliseconds > days*day && checked_update){
                    editor.putLong("mili", System.currentTimeMillis());
                    editor.commit();
                    this.context.startService(new Intent(this.context,IPGetter.class).putExtra("receiver",mReceiver));
                }
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // A missing result key counts as false.
        if(resultData.getBoolean("result",false)){
            context.startService(new Intent(context,Download.class));
        }

    }

    /**
     * toInt(name) serves as both the notification id and the PendingIntent request code, which
     * lets isNotificationVisible find the intent later.
     */
    private void notif(Context context){

        String[] updateArrayList = getUpdateAvailableApps();

        for(String update : updateArrayList){

            int notifid = toInt(update);

            if(!isNotificationVisible(notifid)) {

                Intent intent = new Intent(this.context,CustomUpdateActivity.class)
                        .putExtra("name", update).putExtra("status","update");
                // Flags 0 returns an existing matching PendingIntent as is, without replacing its
                // extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, notifid, intent, 0);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
                notificationBuilder
                        .setContentTitle(update)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_launcher_notification)
                        .setContentText("Click to download ")
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notifid,notificationBuilder.build());
            }
        }
    }

    /**
     * Turns an app name into a stable id. Each letter becomes its position, A=1 to Z=26 with case
     * ignored. The decimal strings are concatenated, read as a number and reduced modulo
     * Integer.MAX_VALUE. For example, Go gives 7 and 15, hence 715. Different names can share an
     * id, e.g. AK (1,11) and KA (11,1) both give 111.
     */
    private int toInt(String s){
        String[] alphabet = {"","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
        ArrayList<String> letters = new ArrayList<>();
        letters.addAll(Arrays.asList(alphabet));
        String digits = "";

        for (int i=0; i<s.length(); i++) {
            char a = s.charAt(i);
            // A character that is not a letter, such as a space or a digit, counts as 0.
            int value = Math.max(0, letters.indexOf(String.valueOf(a).toUpperCase()));
            digits += String.valueOf(value);
        }

        return (int) (Double.valueOf(digits) % Integer.MAX_VALUE);
    }

    private boolean isNotificationVisible(int id) {
        // Extras are not part of PendingIntent matching, so this bare intent with the same request
        // code finds one created in notif. FLAG_NO_CREATE returns null instead of creating one.
        Intent notificationIntent = new Intent(context,CustomUpdateActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                notificationIntent,
                PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    private SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences("com.example.homestore.prefs", Context.MODE_PRIVATE);
    }

    private String[] getUpdateAvailableApps() {
        // The list is stored as comma-separated names. Splitting an empty string yields one empty
        // element, which is replaced by an empty array so no blank notification is posted.
        String[] apps = getSharedPrefs().getString("updateAvailableApps", "").split(",");
        if(apps[0].equals(""))
            apps=new String[0];
        return apps;
    }
}
