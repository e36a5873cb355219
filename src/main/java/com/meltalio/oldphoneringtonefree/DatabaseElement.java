package com.meltalio.oldphoneringtonefree;

/**
 * One row of the widgets table: a widget id and the chosen sound position, both kept as decimal
 * strings such as "42" and "3".
 */
public class DatabaseElement {
	    //private variables
		String _widgetID;
		String _pozicija;

	    // Empty constructor
	    public DatabaseElement(){

	    }
	    // constructor
	    public DatabaseElement(String widgetID, String pozicija){
	        this._widgetID = widgetID;
		this._pozicija = pozicija;
	    }

	    // getting widget ID
	    public String getwidgetID(){
	        return this._widgetID;
	    }

	    // setting widget ID
	    public void setwidgetID(String widgetID){
	        this._widgetID = widgetID;
	    }

	    // getting pozicija
	    public String getPozicija(){
	        return this._pozicija;
	    }

	    // setting pozicija
	    public void setPozicija(String pozicija){
	        this._pozicija = pozicija;
	    }

}
