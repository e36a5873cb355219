/*
 * Keeps a single SQLite table mapping each widget id to the chosen sound position, both stored as
 * text. Callers insert a pair when a widget is configured, look it up or delete it by widget id,
 * and can list or count all rows. Each method opens the database through the helper, and the
 * insert and delete methods close it again.
 */
package com.meltalio.oldphoneringtonefree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler  extends SQLiteOpenHelper{
	// All Static variables
	    // Database Version
	    private static final int DATABASE_VERSION = 1;

	    // Database Name
	    private static final String DATABASE_NAME = "widgetUpdate";

	    // Widgets table name
	    private static final String TABLE_WIDGETS = "widgets";

	    // Widgets Table Columns names
	    private static final String KEY_ID = "id";
	    private static final String KEY_WIDGET_ID = "widgetid";
	    private static final String KEY_POZICIJA = "pozicija";

	    public DatabaseHandler(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    // Creating Tables
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        // The id column is an auto-assigned integer key; widgetid has no uniqueness
	        // constraint, so the same widget can appear in several rows.
	        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_WIDGETS + "("
		        + KEY_ID + " INTEGER PRIMARY KEY," + KEY_WIDGET_ID + " TEXT,"
		        + KEY_POZICIJA + " TEXT" + ")";
	        db.execSQL(CREATE_CONTACTS_TABLE);
	    }

	    // Upgrading database
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Drop older table if existed
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGETS);

	        // Create tables again
	        onCreate(db);
	    }
	 // Adding new contact
	    void addContact(DatabaseElement databaseelement) {
	        // Opens a writable connection on each call and closes it after the insert, so callers
	        // need not manage it.
	        SQLiteDatabase db = this.getWritableDatabase();

	        ContentValues values = new ContentValues();
	        values.put(KEY_WIDGET_ID, databaseelement.getwidgetID());
		values.put(KEY_POZICIJA, databaseelement.getPozicija());
	        // Inserting Row
	        db.insert(TABLE_WIDGETS, null, values);
	        db.close(); // Closing database connection
	    }
	 // Getting single contact by widget id
	    DatabaseElement getContact(int id) {
	        SQLiteDatabase db = this.getReadableDatabase();
		DatabaseElement databaseelement=null;
 		// Matches widgetid against the decimal text of the id: id 17 matches the stored "17".
 		Cursor cursor = db.query(TABLE_WIDGETS, new String[] { KEY_ID,
		        KEY_WIDGET_ID,KEY_POZICIJA }, KEY_WIDGET_ID + "=?",
		        new String[] { String.valueOf(id) }, null, null, null, null);
	        if (cursor != null)
	            cursor.moveToFirst();
		// An empty result leaves the return value null; when several rows match, only the first is
		// used.
		if(cursor.getCount()!=0)
	        	databaseelement = new DatabaseElement(cursor.getString(1),cursor.getString(2));
		cursor.close();
	 
	        // return contact
	        return databaseelement;
	    }
	    	 // Getting All Contacts
	    public List<DatabaseElement> getAllContacts() {
	        List<DatabaseElement> contactList = new ArrayList<DatabaseElement>();
	        // Select All Query
	        String selectQuery = "SELECT  * FROM " + TABLE_WIDGETS;
	 
	        SQLiteDatabase db = this.getWritableDatabase();
	        Cursor cursor = db.rawQuery(selectQuery, null);
	 
	        // looping through all rows and adding to list
	        if (cursor.moveToFirst()) {
	            do {
			// The column indexes assume SELECT * returns id, widgetid, pozicija in table order;
			// the row key is not copied.
			DatabaseElement contact = new DatabaseElement();
	                contact.setwidgetID(cursor.getString(1));
	                contact.setPozicija(cursor.getString(2));
	                // Adding contact to list
	                contactList.add(contact);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	 
	        // return contact list
	        return contactList;
	    }
	 // Getting contacts Count
	    public int getContactsCount() {
	        // Counts by fetching every row and reading the cursor size; an empty table gives 0.
	        String countQuery = "SELECT  * FROM " + TABLE_WIDGETS;
	        SQLiteDatabase db = this.getReadableDatabase();
	        Cursor cursor = db.rawQuery(countQuery, null);
	        int count = cursor.getCount();
	        cursor.close();
	 
	        // return count
	        return count;
	    }
	     // Deleting single contact by widget id
	    public void deleteContact(int contact) {
	        SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row whose widgetid text equals the id, so duplicate rows for one widget
		// are removed together.
		db.delete(TABLE_WIDGETS, KEY_WIDGET_ID + " = ?",new String[] { String.valueOf(contact) });
	        db.close();
	    }

}
