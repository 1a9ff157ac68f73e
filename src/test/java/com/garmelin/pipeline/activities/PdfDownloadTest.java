/*
 * Exercises the PDF buttons on the article page. With storage permission granted, a download is
 * queued with DownloadManager into the DOWPipeline folder. The completion broadcast then switches
 * the button animator to its open state, and open sends a chooser that wraps a PDF view intent for
 * the file. Without the permission, opening the page asks for nothing and the download click asks
 * for storage access. An article with an empty file link shows no buttons.
 */
package com.garmelin.pipeline.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ViewAnimator;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.utils.PDFDownloader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PdfDownloadTest extends AppTestSupport {

    /**
     * Builds the article page from a CategoryDetails passed serialized under the Content extra;
     * the file link is the only argument that varies between tests.
     */
    private static ContentPageActivity open(String file) {
        CategoryDetails details = new CategoryDetails("10", "0", "", "Energy report published", "106", "", "",
                "2026-12-11 10:10:00", 0, "News", 0, file, 0);
        details.description = "<p>The yearly report.</p>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentPageActivity.class).putExtra("Content", details);
        return Robolectric.buildActivity(ContentPageActivity.class, intent).setup().get();
    }

    @Test
    public void downloadIntoDowPipelineThenOpenTheFile() throws Exception {
        // The tracker is only queued: Robolectric's download cursor gives sizes as longs alone.
        List<Runnable> trackers = new ArrayList<>();
        // Any task handed to the AsyncTask executor lands in trackers instead of running, so the
        // test can count it without executing it.
        ShadowPausedAsyncTask.overrideExecutor(trackers::add);
        // Granting both storage permissions first lets the download click go straight to
        // DownloadManager instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentPageActivity article = open("https://www.newsreader.example/files/energy-report.pdf");
        ViewAnimator buttons = (ViewAnimator) article.findViewById(R.id.btnAnimator);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Child 0, which holds the download button, shows while no file exists.
        assertEquals(0, buttons.getDisplayedChild());

        click(article, R.id.download);
        DownloadManager manager = (DownloadManager) article.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(Uri.parse("https://www.newsreader.example/files/energy-report.pdf"), request.getUri());
        // The destination is the link's file name under DOWPipeline on external storage:
        // energy-report.pdf, taken from the end of the link.
        File pdf = new File(Environment.getExternalStorageDirectory() + "/DOWPipeline/energy-report.pdf");
        assertEquals(pdf, new File(request.getDestination().getPath()));
        // The downloader marks article 106 as in progress and has queued exactly one tracking
        // task.
        assertTrue(PDFDownloader.getDefault(article).isDownloading(106));
        assertEquals(1, trackers.size());

        // The host finishes the download: the file lands, and DownloadManager says so.
        new FileOutputStream(pdf).close();
        article.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling the main looper delivers the broadcast before the animator is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Child 1, which holds the open button, now shows.
        assertEquals(1, buttons.getDisplayedChild());

        click(article, R.id.open);
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the local file by its file URI, with the PDF MIME type.
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void storagePermissionsAreAskedByDownloadNotOnEveryResume() {
        ContentPageActivity article = open("https://www.newsreader.example/files/energy-report.pdf");
        // Opening the page requests no permission; the request waits for the download click.
        assertNull(shadowOf(article).getLastRequestedPermission());

        click(article, R.id.download);

        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(article).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anArticleWithoutALinkHasNoButtons() {
        // An empty file link hides the whole button animator.
        assertEquals(View.GONE, open("").findViewById(R.id.btnAnimator).getVisibility());
    }
}
