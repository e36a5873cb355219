/*
 * Downloads ringtones and registers them in the device media library, reporting progress as
 * Resource values handed to statusLiveData. A ringtone arrives either by URL through the system
 * DownloadManager or by copying an app asset into the public Ringtones directory. In both cases
 * AppUtils.addDownloadedToMediaLibrary supplies a content Uri, which is stored on the ringtone and
 * saved through RingtoneDao on a background thread. For URL downloads, downloadRingtone must set
 * currentRingtone and its downloadId before the completion broadcast arrives, because the receiver
 * registered in init matches broadcasts only against that one ringtone. onCleared unregisters that
 * receiver.
 */
package com.meltalio.oldphoneringtonefree.data

import android.app.Application
import android.app.DownloadManager
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.n
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.meltalio.oldphoneringtonefree.utils.AppUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Only one URL download is tracked at a time through currentRingtone, while asset copies do not
 * touch it.
 */
class DownloaderViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    /**
     * Receives every loading, success and error Resource this class produces, and is exposed as-is
     * by getStatusLiveData.
     */
    private val statusLiveData = n<Resource<Ringtone>>()
    /**
     * Read by the completion handler and by processQueue, which takes items from its front.
     */
    private val pendingQueue = ArrayList<Ringtone>()

    private var downloadManager: DownloadManager?
    private var ringtoneDao: RingtoneDao?

    private var downloadReceiver: BroadcastReceiver?

    private var currentRingtone: Ringtone? = null

    /**
     * Resolves the system services and registers the completion receiver once per ViewModel, and
     * onCleared undoes the registration.
     */
    init {
        downloadManager = application.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // If the database or its DAO is unavailable, ringtoneDao stays null and every later update
        // is skipped through the safe calls.
        ringtoneDao = RingtonesDB.getInstance(application)?.ringtoneDao()

        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, data: Intent?) {
                // A null intent or a missing extra both become -1, which the check below rejects.
                val id = data?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) ?: -1

                Log.d("DownloaderViewModel", "onReceive: $id")

                if (id > -1) {
                    val downloadId = currentRingtone?.downloadId

                    // Broadcasts for any id other than the current ringtone's are ignored. If
                    // downloadRingtone is called again before a download finishes, the first
                    // download's completion is dropped.
                    if (downloadId != null && id == downloadId) {
                        val query = DownloadManager.Query()
                        query.setFilterById(id)
                        val cursor = downloadManager?.query(query)

                        cursor?.apply {
                            // If the download no longer exists in DownloadManager, the cursor is
                            // empty and no status is reported at all.
                            if (moveToFirst()) {
                                Log.d("DownloaderViewModel", "Found this download in queue")

                                val status = getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))

                                when (status) {
                                    DownloadManager.STATUS_SUCCESSFUL -> {
                                        Log.d("DownloaderViewModel", "Status - successful")

                                        val localUri: String = getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))

                                        // The ringtone is captured as rt, so the callback keeps
                                        // working on it even if currentRingtone changes meanwhile.
                                        currentRingtone?.also { rt ->
                                            AppUtils.addDownloadedToMediaLibrary(localUri, rt, application, object : AppUtils.Callback {
                                                override fun onComplete(data: Any?) {
                                                    // The callback delivers the media library Uri as
                                                    // Any?, and a null Uri is reported as an error
                                                    // below.
                                                    val location = data as Uri?
                                                    if (location != null) {
                                                        rt.location = location.toString()
                                                        rt.isDownloaded = true
                                                        rt.isDownloading = false

                                                        // The DAO write runs on a new thread. Only after it
                                                        // finishes does the code decide between reporting
                                                        // success and starting the next queued ringtone.
                                                        val thread = Thread(Runnable {
                                                            ringtoneDao?.update(rt)

                                                            Log.d("DownloaderViewModel", "Ringtone was updated - status & location")

                                                            if (pendingQueue.isEmpty()) {
                                                                statusLiveData.a(Resource.success(null))
                                                                Log.d("DownloaderViewModel", "Notifying observer: ringtone was updated - status & location")
                                                            } else {
                                                                // The next download is posted to the main looper, so
                                                                // downloadRingtone and its DownloadManager call run
                                                                // there and not on this worker thread.
                                                                Handler(Looper.getMainLooper()).post { processQueue() }
                                                            }
                                                        })
                                                        thread.start()

                                                        Log.d("DownloaderViewModel", "Started thread: ringtone was updated - status & location")
                                                    } else {
                                                        statusLiveData.b(Resource.error("No uri passed", null))
                                                    }
                                                }

                                                override fun onError() {
                                                    statusLiveData.b(Resource.error("Cannot add ringtone to media library", null))
                                                }
                                            })

                                        } ?: kotlin.run {
                                            statusLiveData.b(Resource.error("No current ringtone", null))
                                        }
                                    }

                                    // All three non-final states map to a single loading status.
                                    DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING -> {
                                        Log.d("DownloaderViewModel", "Status - $status (in progress)")

                                        statusLiveData.b(Resource.loading(null))
                                    }

                                    DownloadManager.STATUS_FAILED -> {
                                        Log.d("DownloaderViewModel", "Status - failed")

                                        statusLiveData.b(Resource.error("", null))
                                        // Clearing the current ringtone means any later broadcast
                                        // carrying this id is ignored.
                                        currentRingtone = null
                                    }
                                }
                            }
                        }

                        cursor?.close()
                    }

                }
            }
        }
        // This registration is undone in onCleared, and the two calls must stay paired.
        application.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    fun getStatusLiveData() = statusLiveData

    /**
     * Each failure path reports an error and clears currentRingtone. The success path returns
     * right after enqueueing, and the result arrives later through the receiver.
     */
    fun downloadRingtone(ringtone: Ringtone) {
        Log.d("DownloaderViewModel", "Downloading ringtone ${ringtone.title}...")
        statusLiveData.b(Resource.loading(null))

        ringtone.downloadUrl.let { str ->
            if (str != "") {
                // Any exception, for example from substring when the URL has no dot, lands in the
                // catch below.
                try {
                    // currentRingtone is set before enqueueing so the receiver can match the
                    // broadcast against it.
                    Uri.parse(str)?.let { uri ->
                        currentRingtone = ringtone

                        // create download request with url
                        val fileName = ringtone.title.replace(" ", "_").replace("-", "_").replace(",", "").replace("'", "").replace("&", "_")
                        // The extension is everything from the last "." in the URL onward, past
                        // the host's dots. If there is no dot, lastIndexOf gives -1 and substring
                        // throws, which the catch below turns into an error status.
                        val extension = ringtone.downloadUrl?.lastIndexOf(".")?.let { ringtone.downloadUrl?.substring(it) }

                        // Example: title "Old Phone - Ring's" gives the file name
                        // "Old_Phone___Rings". URL ".../tone.mp3?dl=1" gives ".mp3?dl=1", then
                        // "mp3dl=1", then "mp3". ".../bell.ogg" gives "ogg". A URL ending in "."
                        // falls back to "mp3".
                        if (extension != null) {
                            // replaceFirst removes only the leading dot, while replace removes
                            // every "?".
                            var ext = extension.replaceFirst(".", "").replace("?", "")
                            // anything longer that still mentions mp3 is treated as mp3
                            if (ext.contains("mp3") && ext.length > 3) {
                                ext = "mp3"
                            }
                            if (ext == "") ext = "mp3"

                            val request = DownloadManager.Request(uri)
                            // Lets the system media scanner index the saved file, and the request
                            // is also hidden from the Downloads app.
                            request.allowScanningByMediaScanner()
                            request.setVisibleInDownloadsUi(false)
                            request.setTitle(ringtone.title)
                            // The file lands in the public Ringtones directory as name.ext, so two
                            // titles that normalize to the same name share one target path.
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_RINGTONES, "/$fileName.$ext")

                            // add request to queue
                            Log.d("DownloaderViewModel", "Request was sent")

                            // If downloadManager is null, the id becomes -1, which the receiver's
                            // id > -1 check can never match.
                            ringtone.downloadId = downloadManager?.enqueue(request) ?: -1

                            // Persists the new downloadId off the calling thread. The ringtone
                            // object itself already carries it for the receiver.
                            val thread = Thread(Runnable {
                                ringtoneDao?.update(ringtone)

                                Log.d("DownloaderViewModel", "Ringtone was updated with download id")
                            })
                            thread.start()

                            Log.d("DownloaderViewModel", "Started thread: ringtone was updated with download id")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()

                    statusLiveData.b(Resource.error("Cannot download: ${e.localizedMessage}", null))
                    currentRingtone = null
                }
            } else {
                statusLiveData.b(Resource.error("No download url provided", null))
                currentRingtone = null
            }
        }
    }

    /**
     * The copy runs synchronously on the calling thread, and only the DAO update and the success
     * report happen on other threads.
     */
    fun downloadFromAssets(ringtone: Ringtone) {
        Log.d("DownloaderViewModel", "Downloading ringtone ${ringtone.title} from assets...")
        statusLiveData.b(Resource.loading(null))

        // Already-downloaded ringtones and ones without an asset path are skipped, with success for
        // the first and an error for the second.
        if (!ringtone.isDownloaded && ringtone.assetPath != null && ringtone.assetPath != "") {
            val appContext = getApplication<Application>()
            val src = ringtone.assetPath

            // The target takes the asset path as its relative name inside the public Ringtones
            // directory.
            val target = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), src)

            // Both streams are declared outside the try so the finally block can close whichever
            // one was opened.
            var input: InputStream? = null
            var output: OutputStream? = null

            try {
                input = appContext.assets.open(src)
                output = FileOutputStream(target)

                // Example: a 2500-byte asset is read as 1024, 1024 and 452 bytes, then read
                // returns -1 and the loop ends.
                val buffer = ByteArray(1024)
                var read = input?.read(buffer) ?: -1

                while (read != -1) {
                    output?.write(buffer, 0, read)
                    read = input?.read(buffer) ?: -1
                }

                // The absolute file path is passed where the download path passes
                // DownloadManager's local URI string.
                AppUtils.addDownloadedToMediaLibrary(target.absolutePath, ringtone, appContext, object : AppUtils.Callback {
                    override fun onComplete(data: Any?) {
                        val location = data as Uri?
                        if (location != null) {
                            ringtone.location = location.toString()
                            ringtone.isDownloaded = true

                            val thread = Thread(Runnable {
                                ringtoneDao?.update(ringtone)
                                Log.d("DownloaderViewModel", "Ringtone was updated - status & location")

                                // Success is posted back to the main looper only after the DAO
                                // update has run.
                                Handler(Looper.getMainLooper()).post {
                                    statusLiveData.b(Resource.success(null))
                                    Log.d("DownloaderViewModel", "Notifying observer: ringtone was updated - status & location")
                                }
                            })
                            thread.start()

                            Log.d("DownloaderViewModel", "Started thread: ringtone was updated - status & location")
                        } else {
                            statusLiveData.b(Resource.error("", null))
                        }
                    }

                    override fun onError() {
                        statusLiveData.b(Resource.error("Cannot add ringtone to media library", null))
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
                statusLiveData.b(Resource.error(e.localizedMessage, ringtone))
            } finally {
                // Any exception while closing is only printed, so it never replaces the status
                // already reported.
                try {
                    input?.close()
                    output?.flush()
                    output?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (ringtone.isDownloaded) {
            // An already-downloaded ringtone is reported as success without copying anything.
            statusLiveData.b(Resource.success(null))
        } else {
            statusLiveData.b(Resource.error("No asset to copy", null))
        }
    }

    /**
     * Takes the first queued ringtone, removes it, and starts its download. It does nothing when
     * the queue is empty.
     */
    private fun processQueue() {
        if (pendingQueue.isNotEmpty()) {
            val ringtone = pendingQueue[0]
            pendingQueue.remove(ringtone)
            downloadRingtone(ringtone)
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Matches the registerReceiver call in init, so no broadcasts reach this ViewModel after
        // it is cleared.
        getApplication<Application>().unregisterReceiver(downloadReceiver)
        currentRingtone = null
    }

}
