package com.ralnoro.bluevideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnoro.bluevideo.service.OnlineService;

/**
 * Receives the push service's repeating alarm and hands it to OnlineService as a TICK command
 * (the service keeps the device awake until the push client has done its round).
 */
public class TickAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent tick = new Intent(context, OnlineService.class);
        tick.putExtra("CMD", "TICK");
        try {
            context.startService(tick);
        } catch (IllegalStateException e) {
            // The system refuses to start a service for an app in the background; the service
            // sets the alarm again when it next runs.
        }
    }
}
