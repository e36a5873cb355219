/*
 * Cleans up stored widget-to-sound pairs when home-screen widgets are removed. onDeleted writes
 * the table to the log, then for each removed id deletes its row if one exists and logs the table
 * again, closing the handler at the end.
 */
package com.meltalio.oldphoneringtonefree;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class ExampleAppWidgetProvider extends AppWidgetProvider {
	int[] pozadinskeSlike;
	private String[] ImenaZvukova;
	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		super.onDeleted(context, widgetIds);
		DatabaseHandler db = new DatabaseHandler(context);

        final int N = widgetIds.length;
	Log.i("WidgetAction", "sadrzaj baze pre brisanja");
        List<DatabaseElement> contacts = db.getAllContacts();
        for (DatabaseElement cn : contacts) {
            String log =  "Widget id: "+cn.getwidgetID()+" ,Position: " + cn.getPozicija();
            // Writing Contacts to log
        Log.d("WidgetAction: ", log);
        }
        // Perform the operation for each widget being deleted
        for ( int i=0; i<N; i++ ) {
            Log.i("WidgetAction", "sadrzaj baze pre brisanja");
        	// The lookup guards the delete, so ids that were never stored are simply skipped; the
        	// delete itself also removes any duplicate rows for the id.
        	if((db.getContact(widgetIds[i]))!=null){
        		db.deleteContact(widgetIds[i]);
        		Log.i("WidgetAction", "onDeleted widget with id: "+ Integer.toString(widgetIds[i]));
        	}
            Log.i("WidgetAction", "sadrzaj baze posle brisanja");
            contacts = db.getAllContacts();

            for (DatabaseElement cn : contacts) {
                String log = "Widget id: "+cn.getwidgetID()+" ,Position: " + cn.getPozicija();
                // Writing Contacts to log
            Log.d("WidgetAction: ", log);
        }
        }
        db.close();
    }

}
