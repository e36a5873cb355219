/*
 * Downloads a queue of ringtones one at a time through the system DownloadManager and turns each
 * finished download into a media store entry. onStartCommand fills pendingRingtones, and
 * downloadNext takes the head and passes it to downloadRingtone, which enqueues a request and
 * marks it as currentRingtone. The inner receiver, registered in onCreate for download-complete
 * broadcasts, reacts only to that id. It copies the file into a "Ringtones" folder under public
 * Downloads, inserts it into the media store, saves the row, and then starts the next item or
 * reports SUCCESS and stops. Status goes out through the companion's single listener, and
 * failCurrent reports ERROR and moves on.
 */
package com.meltalio.oldphoneringtonefree.utils

import android.app.DownloadManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.meltalio.oldphoneringtonefree.data.Resource
import com.meltalio.oldphoneringtonefree.data.Ringtone
import com.meltalio.oldphoneringtonefree.data.RingtoneDao
import com.meltalio.oldphoneringtonefree.data.RingtonesDB_Impl
import java.io.File

class DownloadService : Service() {

    /**
     * Both are set in onCreate, before any onStartCommand or broadcast can reach them.
     */
    private var downloadManager: DownloadManager? = null
    private var ringtoneDao: RingtoneDao? = null

    /**
     * The download in flight. Completion broadcasts for any other id are ignored. It is cleared on
     * failure, which goes on with the queue, and in onDestroy.
     */
    private var currentRingtone: Ringtone? = null

    companion object {
        /**
         * These live in the companion, so they outlast any one service instance and are shared by
         * all of them. A listener registered after a download has ended still gets its final
         * status.
         */
        private var listener: StatusListener? = null
        private var currentStatus: Resource.Status? = null

        /**
         * Only one listener is kept, and a new registration replaces the old one. It is told the
         * current status at once, which is null until updateStatus has run.
         */
        fun registerListener(statusListener: StatusListener) {
            listener = statusListener

            listener?.onStatusChanged(currentStatus)
        }
    }

    interface StatusListener {
        fun onStatusChanged(status: Resource.Status?)
    }

    /**
     * This is an inner class so that it can read and change the service's currentRingtone,
     * downloadManager and pendingRingtones.
     */
    inner class DownloadReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // This yields -1 when the intent or the extra is missing, and the check below drops
            // that case.
            val downloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1

            Log.d("DownloadService", "onReceive: $downloadId")

            // Broadcasts from other apps' downloads, or from ids already abandoned through
            // failCurrent, fail this match and are ignored.
            if (downloadId > -1 && currentRingtone?.downloadId == downloadId) {

                val query = DownloadManager.Query()

                query.setFilterById(downloadId)

                val cursor = downloadManager?.query(query)

                // If the download no longer has a row in DownloadManager, nothing is reported and
                // currentRingtone stays set.
                if (cursor != null && cursor.moveToFirst()) {
                    run downloadStatus@{
                        Log.d("DownloadService", "Found this download in queue")

                        val downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                        when (downloadStatus) {
                            // For in-progress states LOADING is only reported again; the next
                            // complete broadcast is awaited.
                            DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                                Log.d("DownloadService", "Status - $downloadStatus (in progress)")

                                updateStatus(Resource.Status.LOADING)
                            }
                            DownloadManager.STATUS_FAILED -> {
                                Log.d("DownloadService", "Status - failed")

                                // Clearing it makes later broadcasts for this id ignored.
                                failCurrent()
                            }
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                Log.d("DownloadService", "Status - successful")

                                val uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI))
                                Log.d("DownloadService", "Uri for downloaded file: $uri")

                                val localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                                Log.d("DownloadService", "Local uri for downloaded file: $localUri")

                                val downloadedFile = File(localUri.replace("file:", "/"))

                                val destinationFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ringtones")
                                destinationFolder.mkdirs()

                                // The file keeps the name that downloadRingtone built, so a file
                                // already there with that name is overwritten or reused.
                                val destinationFile = File(destinationFolder, downloadedFile.name)

                                // A copy error is only logged and reported to Crashlytics. Success
                                // is decided by the destination check below, so a file left there
                                // earlier under the same name also counts.
                                try {
                                    if (downloadedFile.exists() && downloadedFile.isFile) {
                                        Log.d("DownloadService", "Downloaded file: ${downloadedFile.absolutePath}")
                                        MediaImporter.companion.copyFile(downloadedFile, destinationFile)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Crashlytics.logException(e)
                                }

                                if (destinationFile.exists() && destinationFile.isFile) {
                                    // The source is removed only after the copy exists, so a
                                    // failed copy leaves the original in the Ringtones directory.
                                    downloadedFile.delete() //remove downloaded file

                                    val destinationFileUri = Uri.fromFile(destinationFile).toString()
                                    Log.d("DownloadService", "Copied file uri: $destinationFileUri")

                                    // A local copy is held so that the callback updates this
                                    // ringtone even if currentRingtone is cleared or replaced
                                    // before it runs.
                                    val ringtone = currentRingtone
                                    if (ringtone != null) {
                                        MediaImporter.companion.insertIntoMediaStore(destinationFileUri, ringtone, this@DownloadService, object : MediaImporter.Callback {
                                            override fun onResult(data: Any?) {
                                                val newUri = data as Uri?

                                                if (newUri != null) {

                                                    ringtone.localUri = newUri.toString()
                                                    ringtone.downloaded = true
                                                    ringtone.downloading = false

                                                    Log.d("DownloadService", "Uri inserted for downloaded file: $newUri")

                                                    // The DAO write runs off the main thread. The queue
                                                    // check follows the write, so SUCCESS is only
                                                    // reported once the row is saved.
                                                    Thread(Runnable {
                                                        ringtoneDao?.update(ringtone)

                                                        Log.d("DownloaderViewModel", "Ringtone was updated - status & location")

                                                        if (pendingRingtones.isEmpty()) {
                                                            updateStatus(Resource.Status.SUCCESS)

                                                            Log.d("DownloadService", "Notifying observer: ringtone was updated - status & location")

                                                            stopSelf()
                                                        } else {
                                                            // downloadNext is posted back to the main looper,
                                                            // the thread on which onStartCommand and this
                                                            // receiver change pendingRingtones and
                                                            // currentRingtone.
                                                            Handler(Looper.getMainLooper()).post { downloadNext() }
                                                        }
                                                    }).start()

                                                    Log.d("DownloadService", "Started thread: ringtone was updated - status & location")

                                                } else {
                                                    failCurrent()
                                                }
                                            }

                                            override fun onError() {
                                                failCurrent()
                                            }
                                        })
                                    } else {
                                        failCurrent()
                                    }

                                } else {
                                    failCurrent()
                                }
                            }
                        }
                    }
                }

                cursor?.close()
            }
        }
    }

    private val receiver = DownloadReceiver()

    /**
     * This is a first-in, first-out queue: downloadNext always takes index 0, and onStartCommand
     * replaces the whole list.
     */
    private val pendingRingtones = arrayListOf<Ringtone>()

    override fun onBind(intent: Intent): IBinder {
        TODO("Not implemented")
    }

    override fun onCreate() {
        super.onCreate()

        downloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        // In Kotlin RingtonesDB.Companion names the nested class, so the static field is reached through the subclass.
        ringtoneDao = RingtonesDB_Impl.Companion.getInstance(this)?.ringtoneDao

        // The receiver stays registered for the service's lifetime and is removed in onDestroy.
        registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterReceiver(receiver)

        currentRingtone = null
    }

    /**
     * With START_STICKY the system may recreate the service with a null intent. That gives null
     * ringtones, so nothing is queued.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        val ringtones = intent?.getParcelableArrayListExtra<Ringtone>("ringtones")
        if (ringtones != null) {
            // A new start replaces whatever was still queued. The download in flight is not
            // cancelled: the queue goes on once it is done.
            pendingRingtones.clear()
            pendingRingtones.addAll(ringtones)

            // If a download is in flight, the new queue waits until that download succeeds or
            // fails.
            if (currentRingtone == null) downloadNext()
        }

        return START_STICKY
    }

    /**
     * This is called from the main thread and also from the worker thread in the receiver's
     * success path. It writes the shared companion fields that registerListener replays.
     */
    fun updateStatus(status: Resource.Status) {
        currentStatus = status
        listener?.onStatusChanged(currentStatus)
    }

    /** Reports ERROR for the download in flight and goes on with the rest of the queue. */
    private fun failCurrent() {
        // ERROR is reported before the queue moves on, so a listener sees it even if downloadNext
        // stops the service or starts the next item.
        updateStatus(Resource.Status.ERROR)
        currentRingtone = null
        downloadNext()
    }

    /**
     * LOADING is reported before any check, so a ringtone that fails at once shows LOADING and
     * then ERROR.
     */
    fun downloadRingtone(ringtone: Ringtone) {
        Log.d("DownloadService", "Downloading ringtone ${ringtone.name}...")
        updateStatus(Resource.Status.LOADING)

        // An empty URL fails at once, and the queue goes on.
        if (ringtone.url == "") {
            failCurrent()

        } else {
            try {
                val uri = Uri.parse(ringtone.url)

                if (uri != null) {
                    currentRingtone = ringtone

                    // The name is cleaned for use as a file name; for example "Old Phone - Ring's"
                    // becomes "Old_Phone___Rings".
                    var name = ringtone.name
                    name = name.replace(" ", "_")
                    name = name.replace("-", "_")
                    name = name.replace(",", "")
                    name = name.replace("'", "")
                    name = name.replace("&", "_")
                    name = name.replace("ü", "u")

                    // The extension starts at the last "." in the URL, past the host's dots. If
                    // there is none, substring(-1) throws and the catch below reports ERROR. The
                    // result drops the leading dot and any "?". Anything containing "mp3" and
                    // longer than 3 becomes "mp3", so ".mp3?x=1" gives "mp3". An empty result also
                    // becomes "mp3".
                    var ringtoneUrlExtension = ringtone.url?.substring(ringtone.url!!.lastIndexOf("."))

                    if (ringtoneUrlExtension != null) {
                        ringtoneUrlExtension = ringtoneUrlExtension.replaceFirst(".", "")
                        ringtoneUrlExtension = ringtoneUrlExtension.replace("?", "")
                        if (ringtoneUrlExtension.contains("mp3") && ringtoneUrlExtension.length > 3) {
                            ringtoneUrlExtension = "mp3"
                        }
                        if (ringtoneUrlExtension == "") ringtoneUrlExtension = "mp3"

                        // The file first lands in the public Ringtones directory as
                        // "<name>.<extension>". The receiver then copies it into
                        // Downloads/Ringtones.
                        val request = DownloadManager.Request(uri)

                        request.allowScanningByMediaScanner()
                        request.setVisibleInDownloadsUi(true)
                        request.setTitle(ringtone.name)
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_RINGTONES, "/$name.$ringtoneUrlExtension")

                        Log.d("DownloadService", "Request was sent")

                        // enqueue returns the new id, or -1 if there is no downloadManager. The
                        // receiver's "> -1" check never matches -1.
                        ringtone.downloadId = downloadManager?.enqueue(request) ?: -1

                        // The row is saved with the id so that DownloadStatusReceiver can find it
                        // later through getByDownloadId.
                        Thread(Runnable {
                            ringtoneDao?.update(ringtone)

                            Log.d("DownloadService", "Ringtone was updated with download id")
                        }).start()

                        Log.d("DownloadService", "Started thread: ringtone was updated with download id")
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()

                failCurrent()
            }
        }
    }

    /**
     * This removes the head of the queue and starts it. When the queue is empty it stops the
     * service, which then clears currentRingtone in onDestroy.
     */
    private fun downloadNext() {

        if (pendingRingtones.isNotEmpty()) {

            val ringtone = pendingRingtones.get(0)

            pendingRingtones.remove(ringtone)

            downloadRingtone(ringtone)

        } else {

            stopSelf()
        }
    }

}
