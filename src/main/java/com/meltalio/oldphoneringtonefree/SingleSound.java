/*
 * Shows one sound, chosen by its index, and lets the user make it the phone's ringtone,
 * notification tone, alarm tone or a contact's ringtone, or play it later on a timer. On creation
 * the raw sound is copied into a folder on external storage named after the app. Every tone setter
 * and the contact update point at that copied file, so the copy must happen before any of them
 * run. A timer choice made on a wheel in a dialog becomes a one-shot AlarmManager broadcast that
 * carries the sound index. An interstitial loaded at start is shown after each tone is set and
 * when a dialog button closes a dialog, gated by a shared preference flag, and leaving goes
 * through a rating counter kept in preferences.
 */
package com.meltalio.oldphoneringtonefree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SingleSound extends Activity {

    /**
     * Set in onCreate, so it holds the most recently created instance until onDestroy clears it.
     */
    public static SingleSound mSingleSound;
    /**
     * The activity itself, used as the context for preferences, store links, sharing and ad
     * callbacks.
     */
    Context con;
    private ListView lv;

    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 72 * 1024 + 1;
    /**
     * Request code for the contact picker; onActivityResult acts only on this code.
     */
    private static final int RINGTONE_CONTACT = 7;
    /**
     * Set on the first rateThisApp call, so the counter and prompt run once per instance and later
     * calls just finish.
     */
    boolean thisrate = false;
    Button backBtn, share, WidgetCancelButton, TimerCancelButton, TimerButton;
    private Uri newUri;

    /**
     * Display names from the sound_names array; the entry at pozicija titles the screen and names
     * the copied .mp3 file.
     */
    private String[] ImenaZvukova;
    /**
     * Raw resource ids parallel to ImenaZvukova, found by name: index 0 maps to sound1 and index 4
     * to sound5.
     */
    private int[] sounds;
    /**
     * Index of the shown sound, parsed from the launching intent's position extra and used to
     * index both arrays.
     */
    private int pozicija;
    private static final int IAP_RESUESTCODE = 10001;
    /**
     * Both dialogs are built once in onCreate and reused on each show.
     */
    private Dialog widgetDialog;
    private Dialog timerDialog;
    WheelView wheelView;
    /**
     * Wheel index last settled on; startAlert turns it into a delay and settime uses it to label
     * the toast.
     */
    private int pozicijaTocka;
    /**
     * Labels for the timer wheel. The switch in startAlert must keep the same order, since case n
     * gives the seconds of entry n.
     */
    public static final String[] DefaultVrednosti = {"5 sec", "10 sec", "15 sec", "20 sec", "25 sec", "30 sec",
            "45 sec", "1 min", "2 min", "5 min", "10 min", "20 min", "30 min", "45 min", "1 h"};
    private boolean dialogTimeChanged = false;
    private boolean dialogTimeScrolled = false;
    String imeAplikacije;
    String idAplikacije;

    AdRequest interstitialadRequest;
    private String InterstitialId = "ca-app-pub-0000000000000000/0000000000";
    private InterstitialAd mInterstitial;
    /**
     * True only when a network was connected in onCreate and the interstitial was created;
     * showFullScreenAds checks it before touching mInterstitial.
     */
    private boolean adload = false;

    /**
     * Returns the live instance, or null once onDestroy has cleared it, so callers must check for
     * null.
     */
    public static SingleSound getSingleSound() {
        return mSingleSound;
    }


    /**
     * Click handler bound from the layout; opens the about screen with a zoom transition.
     */
    public void aboutApp(View v) {
        Intent i = new Intent(getApplicationContext(), AboutApp.class);
        startActivity(i);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    public void moreApps(View v) {
        Utils.GoogleAllApp(con);
    }


    /**
     * Handles only a successful contact pick. It reads the chosen contact's id, then writes a
     * custom ringtone onto that contact that points at the copied .mp3. A cancelled pick or any
     * other request code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case (RINGTONE_CONTACT):
                    Uri selectedContact = data.getData();
                    final String contactID = selectedContact.getLastPathSegment();
                    String[] PROJECTION = new String[]{ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER,};

                    // Reads the first row of the picked contact; the picker returns a
                    // single-contact URI, so one row is expected.
                    Cursor cursor = getContentResolver().query(selectedContact, PROJECTION, null, null, null);
                    cursor.moveToFirst();
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    // The update targets the contact by the _ID read back, appended to the
                    // contacts content URI.
                    Uri contactURI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                    cursor.close();

                    // Create ringtone record for this contact
                    ContentValues cv = new ContentValues();

                    File rtFile = new File(getFilePath(), ImenaZvukova[pozicija] + ".mp3");
                    String uriOfRt = Uri.fromFile(new File(rtFile.getAbsolutePath())).toString();

                    cv.put(ContactsContract.Data.RAW_CONTACT_ID, contactID);
                    cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uriOfRt);

                    getContentResolver().update(contactURI, cv, null, null);
                    showFullScreenAds();

                    break;
            }
        }
    }


    /**
     * Back does not simply close the screen: rateThisApp either shows the rating dialog or
     * finishes with the back animation.
     */
    @Override
    public void onBackPressed() {
        rateThisApp();
    }

    /**
     * Shows the interstitial only when it was created online, the AD preference equals 1 and the
     * ad has finished loading. Splash writes AD as 1 on its way out, and this screen's listener
     * writes 0 after the ad closes or fails. Once one ad has closed, later calls show nothing
     * until AD is set back to 1.
     */
    private void showFullScreenAds() {
        if (adload) {
            int pupdatecount = PreferenceDataCollector.readInteger(con, "AD", 0, "SETTING");
            if (pupdatecount == 1) {
                if (mInterstitial != null && mInterstitial.isLoaded())
                    mInterstitial.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_sound);

        con = this;

        // Registers the static instance early, so getSingleSound returns it during the rest of
        // setup.
        mSingleSound = this;

        // Ads are set up only when some network is connected; otherwise adload stays false and
        // mInterstitial is never used.
        if (isOnline()) {
            TelephonyManager telephonyManager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
            String device_id = telephonyManager.getDeviceId();

            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(InterstitialId);
            interstitialadRequest = new AdRequest.Builder().addTestDevice(device_id).build();
            mInterstitial.loadAd(interstitialadRequest);
            // Either outcome clears the AD flag and detaches the listener, so this listener
            // handles one ad at most.
            mInterstitial.setAdListener(new AdListener() {
                //Called when the ad request failed.
                @Override
                public void onAdFailedToLoad(int errorcode) {
                    PreferenceDataCollector.writeInteger(con, "AD", 0, "SETTING");
                    mInterstitial.setAdListener(null);
                }

                @Override
                public void onAdClosed() {
                    PreferenceDataCollector.writeInteger(con, "AD", 0, "SETTING");
                    mInterstitial.setAdListener(null);
                }
            });
            adload = true;
        } else {
            adload = false;
        }
        Intent mIntent = getIntent();
        String position = mIntent.getStringExtra("position");
        // Throws if the position extra is missing or is not a decimal integer; the value must be a
        // valid index into sound_names.
        pozicija = Integer.valueOf(position.toString());
        backBtn = (Button) findViewById(R.id.backButton);

        share = (Button) findViewById(R.id.sharebtn);

        TextView title = (TextView) findViewById(R.id.title);
        title.setSelected(true); // For enabling scrolling

        ImenaZvukova = getResources().getStringArray(R.array.sound_names);

        title.setText(ImenaZvukova[pozicija]);

        sounds = new int[ImenaZvukova.length];
        for (int i = 0; i < ImenaZvukova.length; i++) {
            // getIdentifier returns 0 when no raw resource of that name exists.
            sounds[i] = getResources().getIdentifier("sound" + (i + 1), "raw", getPackageName());
        }

        // Must run after ImenaZvukova, sounds and pozicija are set, since it indexes all three.
        writesongintomamory();

        //Create widget dialog

        widgetDialog = new Dialog(this, R.style.Theme_CustomDialog);

        widgetDialog.setTitle(R.string.set_as_widget);
        widgetDialog.setContentView(R.layout.widget_dialog);

        // Full width and content height, so the dialog is not shrunk to its title.
        widgetDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        widgetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        widgetDialog.setCanceledOnTouchOutside(true); // Dismiss when touched outside the dialog.


        WidgetCancelButton = (Button) widgetDialog.findViewById(R.id.widget_dialog_cancel_button);
        WidgetCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                widgetDialog.dismiss();
                showFullScreenAds();
            }
        });

        // Add timerDialog

        timerDialog = new Dialog(this, R.style.Theme_CustomDialog);
        timerDialog.setTitle(R.string.set_timer);
        timerDialog.setContentView(R.layout.timer_dialog);

        timerDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        timerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND); // Blur what is behind the dialog
        timerDialog.setCanceledOnTouchOutside(true); // Dismiss when touched outside the dialog.

        // Setting the timer schedules the broadcast first, then closes the dialog and tries the
        // ad.
        TimerButton = (Button) timerDialog.findViewById(R.id.dialog_time_button);
        TimerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlert(v);
                timerDialog.dismiss();
                showFullScreenAds();
            }
        });
        TimerCancelButton = (Button) timerDialog.findViewById(R.id.dialog_cancel_button);
        TimerCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
                showFullScreenAds();
            }
        });

        wheelView = (WheelView) timerDialog.findViewById(R.id.timer_wheel);

        // The wheel starts at the first entry and pozicijaTocka is reset to match, so pressing set
        // without scrolling schedules the 5-second delay.
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(getApplicationContext(), DefaultVrednosti));
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);
        pozicijaTocka = 0;

        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                dialogTimeScrolled = true;

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                dialogTimeScrolled = false;
                dialogTimeChanged = true;
                // The choice is read only when scrolling stops, so pressing set during a scroll
                // uses the previous index.
                pozicijaTocka = wheelView.getCurrentItem();
                dialogTimeChanged = false;
            }
        });


        imeAplikacije = getResources().getString(R.string.app_name);
        idAplikacije = getApplicationContext().getPackageName();
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Shares the app name and the store link for this package as plain text.
                share(imeAplikacije + " android app", Utils.getGoolePlayLink(con.getPackageName()));
            }
        });
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rateThisApp();
            }
        });
    }

    /**
     * Registers the copied file as a MediaStore audio entry flagged only as an alarm, then makes
     * it the system's default alarm tone. The three tone setters differ only in which flag is true
     * and which default type they set.
     */
    public void postaviAlarmTone(View view) {
        File k = new File(getFilePath(), ImenaZvukova[pozicija] + ".mp3");
        // set the alarm tone
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ImenaZvukova[pozicija]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
//Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // Deletes any earlier row for the same file path before the insert, so repeated taps
        // replace the entry instead of adding duplicates; the new row's URI becomes the default.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
        showFullScreenAds();
    }

    /**
     * Opens the contacts picker; the ringtone is written in onActivityResult once a contact comes
     * back.
     */
    public void postaviKontaktRingtone(View view) {

        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, RINGTONE_CONTACT);
    }

    /**
     * Same steps as postaviAlarmTone, but only the notification flag is true and the file becomes
     * the default notification sound.
     */
    public void postaviNotificationTone(View view) {
        File k = new File(getFilePath(), ImenaZvukova[pozicija] + ".mp3");
        // set the notification tone
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ImenaZvukova[pozicija]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
//Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
        showFullScreenAds();
    }

    /**
     * Same steps again, but only the ringtone flag is true and the file becomes the default phone
     * ringtone.
     */
    public void postaviRingtone(View view) {
        File k = new File(getFilePath(), ImenaZvukova[pozicija] + ".mp3");
        // set the ringtone
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ImenaZvukova[pozicija]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
//Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
        showFullScreenAds();

    }


    /**
     * Shows the reused timer dialog; its buttons do the scheduling.
     */
    public void postaviTimer(View view) {
        timerDialog.show();
    }

    public void prikaziWidgetDialog(View view) {
        widgetDialog.show();
    }

    /**
     * Asks whether to rate. The positive slot carries the R.string.no label and just closes. The
     * negative slot carries R.string.yes, opens the store page and stores rate as 1, so
     * rateThisApp stops prompting. Both buttons finish the activity; cancelling the dialog leaves
     * the activity open, and the next back press finishes it because thisrate is set.
     */
    public void rate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.rate_title));
        builder.setPositiveButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openOnGoogleMarket(con, con.getPackageName());
                        PreferenceDataCollector.writeInteger(con, "rate", 1, "userRate");
                        finish();
                        overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
                    }
                });
        builder.show();
    }

    /**
     * Counts exits in the ratecount preference and prompts on the first exit and then on every
     * third. Trace from 0: prompt and store 1; the next exits store 2, then 3; at 3 it stores 1
     * again and prompts. Any prompt is skipped once rate is 1, and Splash resets ratecount to 0 on
     * each launch.
     */
    public void rateThisApp() { // Rate current App Dialog
        if (!thisrate) {
            thisrate = true;
            int rateviewcount = PreferenceDataCollector.readInteger(con, "ratecount", 0, "userRate");
            if (rateviewcount == 0) {
                PreferenceDataCollector.writeInteger(con, "ratecount", 1, "userRate");
                int rrate = PreferenceDataCollector.readInteger(con, "rate", 0, "userRate");
                if (rrate == 0) {
                    rate();
                } else {
                    finish();
                    overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
                }
            } else if (rateviewcount == 3) {
                PreferenceDataCollector.writeInteger(con, "ratecount", 1, "userRate");
                int rrate = PreferenceDataCollector.readInteger(con, "rate", 0, "userRate");
                if (rrate == 0) {
                    rate();
                } else {
                    finish();
                    overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
                }
            } else {
                rateviewcount = rateviewcount + 1;
                PreferenceDataCollector.writeInteger(con, "ratecount", rateviewcount, "userRate");
                finish();
                overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
            }
        } else {
            finish();
            overridePendingTransition(R.anim.zoom_enter_back, R.anim.zoom_exit_back);
        }
    }

    public void removeAds(View view) {  // Opens the app's store page
        Utils.openOnGoogleMarket(con, con.getPackageName());
    }

    public void saveSound(View w) {
        // nije potrebno
    }

    /**
     * Builds a chooser so the user picks the app that receives the subject and text.
     */
    public void share(String appname, String link) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

// Add data to the intent, the receiving app will decide
// what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, appname);
        share.putExtra(Intent.EXTRA_TEXT, link);

        startActivity(Intent.createChooser(share, "Share"));
    }

    /**
     * Maps the wheel index to the seconds its DefaultVrednosti label names; for example, index 8,
     * "2 min", gives 120. Index 0 and any value outside 1 to 14 fall to the default of 5 seconds.
     * Every case schedules with request code 5.
     */
    public void startAlert(View view) {
        int vrednost;
        switch (pozicijaTocka) {

            case 1: {
                vrednost = 10;
                settime(vrednost, 5);
                break;
            }
            case 2:
                vrednost = 15;
                settime(vrednost, 5);
                break;
            case 3:
                vrednost = 20;
                settime(vrednost, 5);
                break;
            case 4:
                vrednost = 25;
                settime(vrednost, 5);
                break;
            case 5:
                vrednost = 30;
                settime(vrednost, 5);
                break;
            case 6:
                vrednost = 45;
                settime(vrednost, 5);
                break;
            case 7:
                vrednost = 60;
                settime(vrednost, 5);
                break;
            case 8:
                vrednost = 120;
                settime(vrednost, 5);
                break;
            case 9:
                vrednost = 300;
                settime(vrednost, 5);
                break;
            case 10:
                vrednost = 600;
                settime(vrednost, 5);
                break;
            case 11:
                vrednost = 1200;
                settime(vrednost, 5);
                break;
            case 12:
                vrednost = 1800;
                settime(vrednost, 5);
                break;
            case 13:
                vrednost = 2700;
                settime(vrednost, 5);
                break;
            case 14:
                vrednost = 3600;
                settime(vrednost, 5);
                break;
            default:
                vrednost = 5;
                settime(vrednost, 5);
                break;

        }
    }

    /**
     * Schedules a one-shot broadcast to AlarmBroadcastReceiver time seconds from now, carrying the
     * sound index as position. The request code i identifies the PendingIntent, and
     * FLAG_CANCEL_CURRENT cancels a pending one with the same code, so a new timer replaces an
     * earlier one.
     */
    private void settime(int time, int i) {
        int vrednost = time;
        Intent myIntent = new Intent(this, AlarmBroadcastReceiver.class); // Use the current context
        myIntent.putExtra("position", pozicija);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), i, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP fires at wall-clock time and wakes the device; the longest choice, 3600 s, is
        // 3,600,000 ms and fits in an int.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (vrednost * 1000), pendingIntent);
        // The toast takes its label from the wheel index, not from time.
        Toast.makeText(this, ImenaZvukova[pozicija] + " " + getApplicationContext().getResources().getString(R.string.set_to_play) + " " + DefaultVrednosti[pozicijaTocka], Toast.LENGTH_LONG).show();

    }

    /**
     * Copies the shown sound into the app-named folder on external storage, creating the folder if
     * needed. mkdirs returns false when the folder already exists, so the isDirectory check lets
     * the copy go ahead in that case. An IOException is printed and setup carries on.
     */
    private void writesongintomamory() {
        try {
            String FilePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
            File file = new File(FilePath);

            if (file.mkdirs() || file.isDirectory()) {
                String songname = ImenaZvukova[pozicija] + ".mp3";

                // FileOutputStream truncates, so an earlier copy with the same name is
                // overwritten.
                CopyRAWtoSDCard(sounds[pozicija], FilePath + File.separator + songname);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Copies in 1 MiB chunks until read returns -1 at end of stream. The raw stream is closed in
     * finally even when the file cannot be opened, and the file once it is open.
     */
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = null;
        byte[] buff = new byte[1024 * 1024];
        int read = 0;
        try {
            out = new FileOutputStream(path);
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }


    /**
     * Must build the same folder path as writesongintomamory, since every setter and the contact
     * update look for the copied file here.
     */
    private String getFilePath() {
        return Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
    }


    /**
     * True if any network reports CONNECTED; false when there is no connectivity service or no
     * network list.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] ninfo = cm.getAllNetworkInfo();

            if (ninfo != null) {
                for (int i = 0; i < ninfo.length; i++) {
                    if (ninfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so destroying an older instance does not
        // wipe a newer one's registration.
        if (mSingleSound == this) {
            mSingleSound = null;
        }
        super.onDestroy();

    }
}
