/*
 * Records in the database the outcome of finished downloads, keyed only by download id and without
 * using DownloadService's state. Each broadcast reads the download's status from DownloadManager
 * on the calling thread. The database work is handed to one of two Runnables on a new thread. On
 * failure the ringtone row loses its download id and its downloaded flag. On success the
 * downloaded file, at its own local URI, is inserted into the media store, and the uri returned is
 * saved on the row.
 */
package com.meltalio.oldphoneringtonefree.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.meltalio.oldphoneringtonefree.data.RingtoneDao
import com.meltalio.oldphoneringtonefree.data.RingtonesDB_Impl

class DownloadStatusReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // The manager and the DAO are fetched again on every broadcast, since a receiver holds no
        // state between calls.
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // In Kotlin RingtonesDB.Companion names the nested class, so the static field is reached through the subclass.
        val dao = RingtonesDB_Impl.Companion.getInstance(context)?.ringtoneDao

        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

        Log.d("DownloadStatusReceiver", "onReceive: $downloadId")

        // The id is -1 when the extra is missing, and then nothing is queried.
        if (downloadId > -1) {

            val query = DownloadManager.Query()

            query.setFilterById(downloadId)

            val cursor = downloadManager.query(query)

            if (cursor != null && cursor.moveToFirst()) {
                Log.d("DownloadStatusReceiver", "Found this download in queue")

                val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                // Paused, pending and running states fall through, so only final outcomes are
                // handled.
                when (downloadStatus) {
                    DownloadManager.STATUS_FAILED -> {
                        Log.d("DownloadStatusReceiver", "Status - failed")

                        Thread(DownloadFailureTask(dao, downloadId)).start()
                    }
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        Log.d("DownloadStatusReceiver", "Status - successful")

                        // The local URI is passed on as DownloadManager reports it, so no copy
                        // into Downloads/Ringtones is made here.
                        val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                        Thread(DownloadSuccessTask(dao, downloadId, localUri, context)).start()
                    }
                }
            }

            cursor?.close()
        }
    }

    /**
     * The id is reset to -1, so later lookups by this download id no longer find the row.
     */
    private class DownloadFailureTask(val dao: RingtoneDao?, val downloadId: Long) : Runnable {
        override fun run() {
            val ringtone = dao?.getByDownloadId(downloadId)
            if (ringtone != null) {
                ringtone.downloadId = -1
                ringtone.downloaded = false

                dao?.update(ringtone)

                Log.d("DownloadStatusReceiver", "Ringtone was updated - status & download id")
            } else {
                Log.d("DownloadStatusReceiver", "Cannot find ringtone with download id = $downloadId")
            }
        }
    }

    /**
     * This keeps the Context past onReceive, because insertIntoMediaStore needs it on the worker
     * thread.
     */
    private class DownloadSuccessTask(val dao: RingtoneDao?, val downloadId: Long, val uriString: String, val context: Context) : Runnable {
        override fun run() {
            val ringtone = dao?.getByDownloadId(downloadId)

            if (ringtone != null) {
                MediaImporter.companion.insertIntoMediaStore(uriString, ringtone, context, object : MediaImporter.Callback {
                    override fun onResult(data: Any?) {
                        val newUri = data as Uri?

                        Thread(Runnable {
                            ringtone.localUri = newUri?.toString() ?: ""
                            ringtone.downloaded = true

                            dao?.update(ringtone)

                            Log.d("DownloadStatusReceiver", "Ringtone was updated - status & location")
                        }).start()

                        Log.d("DownloadStatusReceiver", "Started thread: ringtone was updated - status & location")
                    }

                    // On error only a log line is written, and the row keeps its download id and
                    // flags.
                    override fun onError() {
                        Log.e("DownloadStatusReceiver", "Cannot add ringtone to media library")
                    }
                })
            } else {
                Log.d("DownloadStatusReceiver", "Cannot find ringtone with download id = $downloadId")
            }
        }
    }
}
