/*
 * Lets the user pick a sound for a newly placed home-screen widget. onCreate reads the widget id
 * from the launching intent and fills a list from the sound-name array and a drawable table. A tap
 * on row N configures that widget's button to broadcast sound N, returns the id as RESULT_OK and
 * stores the id-to-position pair in the database before closing.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

public class AppWidgetConfigure extends ListActivity {
	private String[] ImenaZvukova;
	private int[] pozadinskeSlike;
	private AccessoriesAdapter mAdapter;
	private static class AccessoriesViewHolder {
        public ImageView slika, pozadinskaSlika;
        public TextView content;
    }
	private int mAppWidgetId;
	private int br_widgeta;
	Context con = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImenaZvukova = getResources().getStringArray(R.array.sound_names);		
		Bundle extras = getIntent().getExtras();
		
		// The list length comes from this string resource, so the sound-name array must hold at
		// least that many entries for getItem and getView to stay in range.
		String br_widgeta_S=getResources().getString(R.string.br_zvukova);
		br_widgeta=Integer.valueOf(br_widgeta_S.toString());
		
		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent.
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		pozadinskeSlike = new int[br_widgeta];
        for (int i = 0; i < br_widgeta; i++) {
            String Pozadina = "widget_btn_states_" + 1;

            int id = getResources().getIdentifier(Pozadina, "drawable",
                    getPackageName());
            pozadinskeSlike[i] = id;
        }
		mAdapter = new AccessoriesAdapter();
		setListAdapter(mAdapter);
		getListView();


	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AppWidgetManager appWidgetManager;		
		appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

		RemoteViews view = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.widget1);
		view.setTextViewText(R.id.widget1label, ImenaZvukova[position]);
		Intent playi = new Intent(getApplicationContext(), WidgetSoundPlayReceiver.class);
		// The receiver reads BR_ZVUKA to know which sound this widget plays; the value is the
		// zero-based list position.
		playi.putExtra("BR_ZVUKA", position);
		// Using the widget id as the request code keeps one PendingIntent per widget, and
		// FLAG_CANCEL_CURRENT replaces an earlier one for the same widget so the new extra takes
		// effect.
		view.setOnClickPendingIntent(R.id.button, PendingIntent.getBroadcast(getApplicationContext(), mAppWidgetId, playi, PendingIntent.FLAG_CANCEL_CURRENT));
		view.setImageViewResource(R.id.button, pozadinskeSlike[position]);
		appWidgetManager.updateAppWidget(mAppWidgetId, view);
		Log.i("UP", "Widget id u configuration activit-iju= "+Integer.toString(mAppWidgetId));
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The host keeps the new widget only when the configuration result is RESULT_OK and
		// carries its id.
		setResult(RESULT_OK, resultValue);		
		DatabaseHandler db = new DatabaseHandler(this);
        	// Both values are stored as text: widget 17 with row 2 becomes the row ("17", "2"),
        	// which ExampleAppWidgetProvider later looks up by id.
        	db.addContact(new DatabaseElement(Integer.toString(mAppWidgetId),Integer.toString(position)));
		db.close();
		Log.i("WidgetAction", "Widget created with id: " + Integer.toString(mAppWidgetId));
		finish();
	}

	private class AccessoriesAdapter extends BaseAdapter {
		@Override
        public int getCount(){
			return br_widgeta;
		}

		@Override
        public String getItem(int position){
			return ImenaZvukova[position];
		}
		
		@Override
        public long getItemId(int position){
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			View oneLine = convertView;
            AccessoriesViewHolder holder;

			// Inflates and caches the child views only for a fresh row; recycled rows reuse the
			// holder stored in their tag.
			if (oneLine == null) {

                oneLine = getLayoutInflater().inflate(R.layout.widget_list_item, parent, false);
                holder = new AccessoriesViewHolder();
                holder.content = (TextView) oneLine.findViewById(R.id.widget_list_item_name);
                holder.pozadinskaSlika = (ImageView) oneLine.findViewById(R.id.imageView2);
                oneLine.setTag(holder);
            } else {
                holder = (AccessoriesViewHolder) oneLine.getTag();
            }

            holder.content.setText(ImenaZvukova[position]);
            holder.pozadinskaSlika.setImageResource(pozadinskeSlike[position]);

			return oneLine;

		}
	}
}
