/*
 * Downloads a file through the system DownloadManager into a DOWPipeline folder on external
 * storage and reports progress per article. download enqueues the request and starts a
 * ProgressListener task on the thread pool, stored under the article id; isDownloading and
 * addListener look that task up. The task polls the download's row until the download succeeds or
 * fails. It posts each reading to the Handler, whose thread then calls every registered
 * DownloadListener. One shared PDFDownloader holds the context, the task map and the Handler.
 */
package com.garmelin.pipeline.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

public class PDFDownloader {

    private static PDFDownloader instance;
    private Context context;
    private SparseArray<ProgressListener> listeners = new SparseArray<>();
    /**
     * Created with the looper of the thread that first calls getDefault, so listener callbacks run
     * on that thread, which must have a looper, as the main thread does.
     */
    private Handler handler = new Handler();

    private PDFDownloader(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for all later calls; contexts passed afterwards are
     * ignored.
     */
    public synchronized static PDFDownloader getDefault(Context context) {
        if (instance == null) {
            instance = new PDFDownloader(context);
        }
        return instance;
    }

    public void download(PDFDownloadBuilder builder) {
        String fileName = getFileName(builder.url);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(builder.url));
        request.allowScanningByMediaScanner();

        // Makes sure the folder exists, since setDestinationInExternalPublicDir resolves the same
        // "/DOWPipeline" name under the external storage root.
        File direct = new File(Environment.getExternalStorageDirectory()
                + "/DOWPipeline");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        request.setDescription("Downloading " + fileName);
        request.setDestinationInExternalPublicDir("/DOWPipeline",
                fileName);
        long downloadId = dm.enqueue(request);
        // The article's tracker polls this download, which isDownloading and addListener read.
        ProgressListener pl = new ProgressListener(context, builder.articleId);
        // A second download for the same article replaces the map entry, so later lookups see only
        // the newest task.
        listeners.put(builder.articleId, pl);
        pl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadId);
    }

    public boolean isDownloading(int articleId) {
        ProgressListener pl = listeners.get(articleId);
        return pl == null ? false : pl.downloading;
    }

    /**
     * Does nothing if no download was started for this article, so download must be called first.
     */
    public void addListener(DownloadListener listener, int articleId) {
        ProgressListener pl = listeners.get(articleId);
        if (pl != null)
            pl.addListener(listener);
    }

    /**
     * Returns the text from the last slash on, slash included: for a URL ending in
     * /files/report.pdf it gives "/report.pdf". A URL with no slash makes substring(-1, ...) throw
     * StringIndexOutOfBoundsException.
     */
    public String getFileName(String url) {
        int lastIdx = url.lastIndexOf("/");
        String fileName = url.substring(lastIdx, url.length());
        return fileName;
    }

    private class ProgressListener extends AsyncTask<Long, Void, String> {

        /**
         * Starts true so isDownloading reports the download as running from the moment the task is
         * created; the polling loop sets it false on success or failure.
         */
        public boolean downloading = true;
        private ArrayList<DownloadListener> listener;
        private Context context;
        private int articleId;

        public ProgressListener(Context context, int articleId) {
            this.listener = new ArrayList<>();
            this.context = context;
            this.articleId = articleId;
        }

        public void addListener(DownloadListener listener) {
            this.listener.add(listener);
        }

        public void removeListener(DownloadListener listener) {
            this.listener.remove(listener);
        }


        @Override
        protected String doInBackground(Long... params) {
            final DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            int bytes_downloaded = 0;
            int bytes_total = 0;
            // Queries the row again straight after each pass, with no pause, until the status ends
            // the loop.
            while (downloading) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(params[0]);
                @SuppressWarnings("ResourceType") Cursor cursor = downloadManager.query(q);
                // If the download id has no row, moveToFirst finds nothing and the getInt calls
                // throw.
                cursor.moveToFirst();
                bytes_downloaded = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytes_total = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));


                // Integer division, in long so that large files do not overflow, happens before
                // widening: 512 of 2048 gives 25.0, and 1023 of 1024 gives 99.0. A total of 0
                // throws ArithmeticException.
                final double dl_progress = bytes_downloaded * 100L
                        / bytes_total;

                int status = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));

                // Paused, pending and running keep polling; successful and failed end the loop
                // after this pass. Any other status value leaves the flag unchanged.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:

                        downloading = true;
                        break;

                    case DownloadManager.STATUS_PENDING:
                        downloading = true;
                        break;

                    case DownloadManager.STATUS_RUNNING:
                        downloading = true;
                        break;

                    case DownloadManager.STATUS_SUCCESSFUL:
                        downloading = false;
                        break;

                    case DownloadManager.STATUS_FAILED:
                        downloading = false;
                        break;
                }
                // The Runnable reads the downloading field when it runs, not its value at posting,
                // while dl_progress is captured per pass; callbacks that run after the last pass
                // all see false.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener l : listener) {
                            l.onDownload(dl_progress, articleId, downloading);
                        }
                    }
                });
                cursor.close();

            }

            return null;
        }

    }

    /**
     * download reads these fields directly. url must be set, or getFileName throws
     * NullPointerException; an unset id is 0.
     */
    public static class PDFDownloadBuilder {
        private String url;
        private int articleId;

        public PDFDownloadBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PDFDownloadBuilder id(int id) {
            this.articleId = id;
            return this;
        }


    }

    /**
     * Called on the Handler's thread with whole-number percent progress, the article id, and
     * whether polling continues.
     */
    public interface DownloadListener {
        public void onDownload(double progress, int articleId, boolean downloading);
    }
}
