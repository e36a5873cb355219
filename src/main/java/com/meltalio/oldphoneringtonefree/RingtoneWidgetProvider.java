/*
 * Binds the play button of every placed widget to a PendingIntent that starts MediaPlayerService
 * with the "actionPlay" action.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.meltalio.oldphoneringtonefree.utils.MediaPlayerService;

/**
 * Player widget: its button starts MediaPlayerService, which plays or stops the saved ringtone.
 */
public class RingtoneWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent play = new Intent(context, MediaPlayerService.class).setAction("actionPlay");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
        // Request code 0 with FLAG_UPDATE_CURRENT means every update reuses one PendingIntent for
        // this service intent instead of creating another.
        views.setOnClickPendingIntent(R.id.btn_play_pause, PendingIntent.getService(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
        // One RemoteViews is pushed to all ids at once, so every instance gets the same layout and
        // click.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
