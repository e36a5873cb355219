/*
 * Robolectric tests for DownloadService, which enqueues ringtone downloads with the platform
 * DownloadManager, and for the receiver that reacts to ACTION_DOWNLOAD_COMPLETE. Each test opens a
 * fresh catalogue, installs TestSupport.Media as the MediaStore provider so finished files can be
 * recorded, and registers a listener that collects every reported Resource.Status. The helpers
 * play the download manager's part: start hands ringtones to the service, stored polls the
 * database until the service saves a download id, and finish writes the file and broadcasts
 * completion. The tests cover downloading one file at a time, a second start during a download,
 * failure, file naming and the receiver on its own.
 */
package com.meltalio.oldphoneringtonefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.meltalio.oldphoneringtonefree.data.Resource;
import com.meltalio.oldphoneringtonefree.data.Ringtone;
import com.meltalio.oldphoneringtonefree.data.RingtoneDao;
import com.meltalio.oldphoneringtonefree.data.RingtonesDB;
import com.meltalio.oldphoneringtonefree.utils.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 22 and 23: DownloadService and DownloadStatusReceiver. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    private final ShadowDownloadManager shadowDownloads = shadowOf(downloads);
    /**
     * Filled in report order by the listener registered in open; fileNameAndExtensionRules reads
     * its last entry.
     */
    private final List<Resource.Status> statuses = new ArrayList<>();
    private RingtoneDao dao;
    private List<Ringtone> catalogue;

    @Before
    public void open() throws Exception {
        TestSupport.closeCatalogue();
        Robolectric.setupContentProvider(TestSupport.Media.class, MediaStore.AUTHORITY);
        dao = RingtonesDB.Companion.getInstance(context).getRingtoneDao();
        catalogue = TestSupport.await(dao.getRingtones(), 80);
        DownloadService.Companion.registerListener(statuses::add);
    }

    @After
    public void close() throws Exception {
        TestSupport.closeCatalogue();
    }

    /** The download manager finishes download id: it writes the file, then tells the app. */
    private void finish(long id, int status) throws Exception {
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        // Only a successful download gets a file at the request's destination; a failed one leaves
        // nothing on disk.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), new byte[]{1, 2, 3});
        }
        shadowOf(request).setStatus(status);
        // Completion is announced by broadcasting the download id, the same way the platform
        // reports it, which is what the receiver under test reacts to.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** Waits until the catalogue holds the ringtone's download id, and gives it. */
    private long stored(Ringtone ringtone) throws Exception {
        // A one-element array lets the lambda hand the id out; the poll ends once the row's
        // downloadId column holds a value above -1.
        long[] id = {-1};
        TestSupport.waitFor(() -> {
            Cursor row = RingtonesDB.Companion.getInstance(context).getOpenHelper().getReadableDatabase()
                    .query("SELECT downloadId FROM ringtones WHERE id = ?", new Object[]{ringtone.getId()});
            row.moveToFirst();
            id[0] = row.getLong(0);
            row.close();
            return id[0] > -1;
        });
        return id[0];
    }

    private ServiceController<DownloadService> start(Ringtone... ringtones) {
        Intent intent = new Intent(context, DownloadService.class)
                .putParcelableArrayListExtra("ringtones", new ArrayList<>(List.of(ringtones)));
        // startCommand(0, 1) passes start id 1; the second test sends its second request with
        // start id 2.
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void serviceDownloadsRingtonesOneAfterAnother() throws Exception {
        Ringtone piano = catalogue.get(32);
        Ringtone business = catalogue.get(56);
        ServiceController<DownloadService> service = start(piano, business);
        long first = stored(piano);
        // Only one request is enqueued even though two ringtones were given: the second is
        // enqueued only after the first completes.
        assertEquals(1, shadowDownloads.getRequestCount());
        finish(first, DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> shadowDownloads.getRequestCount() == 2);
        finish(stored(business), DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> statuses.contains(Resource.Status.SUCCESS));

        // Files go into a Ringtones folder under the public Downloads directory and are named
        // after the ringtone with spaces turned into underscores, so Morning Piano becomes
        // Morning_Piano.mp3.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ringtones");
        assertTrue(new File(folder, "Morning_Piano.mp3").isFile());
        assertEquals("Morning Piano", piano.getName());
        assertTrue(new File(folder, business.getName().replace(" ", "_") + ".mp3").isFile());
        TestSupport.waitFor(() -> dao.getByDownloadId(first).getDownloaded());
        // Once the row is marked downloaded, its local uri points into MediaStore's external audio
        // table, and the media row holds the ringtone name as its title.
        assertTrue(dao.getByDownloadId(first).getLocalUri().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals("Morning Piano", TestSupport.Media.rows.get(0).getAsString(MediaStore.MediaColumns.TITLE));
        // With its list done, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void secondStartWaitsForTheDownloadInFlight() throws Exception {
        Ringtone piano = catalogue.get(32);
        Ringtone business = catalogue.get(56);
        ServiceController<DownloadService> service = start(piano);
        long first = stored(piano);
        // A second start command while a download is in flight adds no request at once; its
        // ringtone is enqueued only after the first download finishes.
        service.withIntent(new Intent(context, DownloadService.class)
                .putParcelableArrayListExtra("ringtones", new ArrayList<>(List.of(business)))).startCommand(0, 2);
        assertEquals(1, shadowDownloads.getRequestCount());
        finish(first, DownloadManager.STATUS_SUCCESSFUL);
        TestSupport.waitFor(() -> dao.getByDownloadId(first).getDownloaded());
        TestSupport.waitFor(() -> shadowDownloads.getRequestCount() == 2);
    }

    @Test
    public void failedDownloadReportsError() throws Exception {
        start(catalogue.get(40));
        finish(stored(catalogue.get(40)), DownloadManager.STATUS_FAILED);
        TestSupport.waitFor(() -> statuses.contains(Resource.Status.ERROR));
    }

    @Test
    public void fileNameAndExtensionRules() {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Apostrophes and commas are dropped, while spaces, hyphens and ampersands each become an
        // underscore, so "Tom's Old-Phone, Ring & Bell" gives Toms_Old_Phone_Ring___Bell. The
        // extension comes from the url path, without the query string.
        Ringtone mp3 = new Ringtone("Tom's Old-Phone, Ring & Bell", "c", 1, "https://h.example/a.mp3?x=1", null, -1L, true, false, false, 3);
        // downloadRingtone stores the new download id on the Ringtone object passed in, which is
        // how its request is found below.
        service.downloadRingtone(mp3);
        assertTrue(shadowOf(shadowDownloads.getRequest(mp3.getDownloadId())).getDestination().getPath().endsWith("/Toms_Old_Phone_Ring___Bell.mp3"));
        Ringtone ogg = new Ringtone("Ogg", "c", 1, "https://h.example/a.ogg", null, -1L, true, false, false, 3);
        service.downloadRingtone(ogg);
        assertTrue(shadowOf(shadowDownloads.getRequest(ogg.getDownloadId())).getDestination().getPath().endsWith("/Ogg.ogg"));

        // A url path with no dot gives no extension, so ERROR is reported and nothing is enqueued;
        // the request count stays at 2.
        service.downloadRingtone(new Ringtone("No dot", "c", 1, "https://host/tone", null, -1L, true, false, false, 3));
        assertEquals(Resource.Status.ERROR, statuses.get(statuses.size() - 1));
        assertEquals(2, shadowDownloads.getRequestCount());
    }

    @Test
    public void receiverMarksFinishedDownloadsAndResetsFailedOnes() throws Exception {
        Ringtone done = catalogue.get(60);
        Ringtone failed = catalogue.get(61);
        File target = new File(context.getFilesDir(), "done.mp3");
        // This test enqueues directly, without the service, and stores both ids on catalogue rows
        // so the receiver can match them.
        long doneId = downloads.enqueue(new DownloadManager.Request(Uri.parse(done.getUrl())).setDestinationUri(Uri.fromFile(target)));
        long failedId = downloads.enqueue(new DownloadManager.Request(Uri.parse(failed.getUrl())).setDestinationUri(Uri.fromFile(target)));
        done.setDownloadId(doneId);
        failed.setDownloadId(failedId);
        dao.update(done);
        dao.update(failed);

        finish(doneId, DownloadManager.STATUS_SUCCESSFUL);
        finish(failedId, DownloadManager.STATUS_FAILED);
        // The successful row is marked downloaded, while the failed row no longer matches its old
        // download id.
        TestSupport.waitFor(() -> dao.getByDownloadId(doneId).getDownloaded() && dao.getByDownloadId(failedId) == null);
        // The local uri is the MediaStore row made for the file, and that row's DATA column holds
        // the downloaded file's path.
        assertEquals("content://media/external/audio/media/1", dao.getByDownloadId(doneId).getLocalUri());
        assertEquals(target.getPath(), TestSupport.Media.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));
    }
}
