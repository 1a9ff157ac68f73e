/*
 * Shows one article from a category: its title, date, image, HTML description, a bookmark toggle
 * and a download/open control for its file. onCreate first reads the CategoryDetails passed in the
 * "Content" intent extra and sets the bar title from the local category or subcategory table. It
 * then draws the views, starts a CursorLoader for the article's stored row, and asks the server
 * for the description when it is blank. Each loader result replaces details and redraws. Downloads
 * go through PDFDownloader into the "/DOWPipeline" folder on external storage. A DOWNLOAD_COMPLETE
 * receiver, registered in onStart and removed in onStop, and onResume both refresh which download
 * button shows.
 */
package com.garmelin.pipeline.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.database.DBHelper;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.helpers.GetDescriptionClient;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.utils.PDFDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * Activity class to handle the display of content in each category. The action bar title
 * displays the category name, and the articles title and description is displayed
 */
public class ContentPageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Null until setUpToolbar finds the "Content" extra; every drawing path checks it, so without
     * the extra the screen stays empty.
     */
    private CategoryDetails details;

    /**
     * API Client to get the description of the articles
     */
    private GetDescriptionClient client = new GetDescriptionClient(this) {
        // The overrides only call super, so request handling is whatever GetDescriptionClient does
        // itself; none of them redraws this screen.
        @Override
        public void onStarted() {
            super.onStarted();
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);
        }

        @Override
        public void onSuccess(String message) {
            super.onSuccess(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_page);
        // setUpToolbar must run before setViews, because it is what fills details from the intent.
        setUpToolbar();
        setViews();
        if (details != null) {
            // The loader id only has to be unique among this activity's loaders; results arrive in
            // onLoadFinished.
            getSupportLoaderManager().initLoader(73, null, this);
            // A null or whitespace-only description triggers a server fetch keyed by article id
            // and the session token.
            if (details.description == null || details.description.trim().length() == 0) {
                client.addParams("article_id", details.articleId);
                client.addParams("auth_token", UserSession.get().getProfile().token);
                client.makeRequest();
            }
        }

    }

    /**
     * Method to set views
     */
    private void setViews() {
        if (details != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            TextView title = (TextView) findViewById(R.id.title);
            TextView created = (TextView) findViewById(R.id.created);
            WebView webView = (WebView) findViewById(R.id.webView);
            ImageView imageView = (ImageView) findViewById(R.id.image);
            ImageView bookmark = (ImageView) findViewById(R.id.bookmark);
            bookmark.setSelected(details.bookmark == 1);
            // Deal with image view size
            imageView.getLayoutParams().height = (int) (screenWidth / 1.5);
            title.setText(details.title);
            created.setText(details.created);

            ImageLoader.getInstance().displayImage(details.image, imageView);
            // A null description is passed as "", and the asset base URL lets relative links in
            // the generated HTML resolve against the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/", GlobalUtils.getHtml(details.description != null ? details.description : ""),
                    "text/html", "UTF-8", null);
            findViewById(R.id.bookmark).setOnClickListener(this);
            findViewById(R.id.download).setOnClickListener(this);
            findViewById(R.id.open).setOnClickListener(this);
        }
    }

    /**
     * Method to initialize the toolbar
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarContentPage);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Details come from a Serializable extra. Both lookups below use the same catId, once as a
        // category id and once as a subcategory id.
        if (getIntent().hasExtra("Content")) {
            details = (CategoryDetails) getIntent().getSerializableExtra("Content");
            String whereInCategory = "_cat_id=" + details.catId;
            String whereInSubcategory = "_sub_cat_id=" + details.catId;
            Cursor cursorCategory = DBHelper.getDBInstance(this).getReadableDatabase()
                    .query("category", ItemsContract.Category.PROJECTION_NAME, whereInCategory, null, null, null, null, null);
            Cursor cursorSubcategory = DBHelper.getDBInstance(this).getReadableDatabase()
                    .query("subcategory", ItemsContract.SubCategory.PROJECTION_NAME, whereInSubcategory, null, null, null, null, null);
            // The category name takes precedence: if catId 5 exists in both tables, the category's
            // _name is used. If neither table has a row, the title stays as it was.
            if (cursorCategory != null && cursorCategory.getCount() > 0) {
                cursorCategory.moveToFirst();
                String name = cursorCategory.getString(cursorCategory.getColumnIndex("_name"));
                getSupportActionBar().setTitle(name);
            } else if (cursorSubcategory != null && cursorSubcategory.getCount() > 0){
                cursorSubcategory.moveToFirst();
                String name = cursorSubcategory.getString(cursorSubcategory.getColumnIndex("_sub_name"));
                getSupportActionBar().setTitle(name);
            }
            // Both cursors are closed here, whichever one supplied the title.
            if (cursorCategory != null) cursorCategory.close();
            if (cursorSubcategory != null) cursorSubcategory.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The selection is built by joining strings, so articleId is put straight into the SQL
        // text.
        String where = "_article_id=" + details.articleId;
        CursorLoader cursorLoader = new CursorLoader(this, ItemsContract.CategoryDetails.CONTENT_URI, null, where, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            // If several rows match, the last one wins. An empty cursor keeps the current details
            // but still redraws. A retained loader hands the same cursor back after a rotation.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                details = new CategoryDetails(cursor);
            }
            setViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {}

    @Override
    public void onClick(View view) {
        // Bookmark, download and open are told apart by view id; other ids do nothing.
        if (view.getId() == R.id.bookmark) {
            BookmarkList.getInstance().addToBookmarks(details);
        } else if (view.getId() == R.id.download) {
            downloadFile();
        } else if (view.getId() == R.id.open) {
            openFile();
        }
    }

    /**
     * Method to open the downloaded PDF file
     */
    private void openFile() {
        // The && stops at the first missing permission, so one tap asks for at most one permission
        // and does nothing else. The user must tap again after granting it.
        if (canWriteExternalStorage() && canReadExternalStorage()) {
            String name = null;
            try {
                // The file name comes from PDFDownloader for the file URL and is URL-decoded as
                // UTF-8. If decoding fails, name stays null and nothing opens.
                name = URLDecoder.decode(PDFDownloader.getDefault(this).getFileName(details.file), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (name != null) {
                // The decoded name is added straight after "/DOWPipeline" with no separator
                // inserted here, so this path must match the one updateFileView checks.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DOWPipeline" + name);
                if (file.exists()) {
                    // The MIME type is guessed from the file extension and may be null if the
                    // extension is unknown.
                    String mime = URLConnection.guessContentTypeFromName(file.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), mime);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack. If no app
                    // can handle the type, a toast is shown instead of a crash.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    Intent chooser = Intent.createChooser(intent, "Open File");
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "No compatible app found to open this file.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Method to download the PDF file
     */
    private void downloadFile() {
        // Same one-permission-per-tap behaviour as openFile, and nothing happens when details is
        // null.
        if (canWriteExternalStorage() && canReadExternalStorage() && details != null) {
            // articleId must be decimal integer text, because Integer.valueOf throws
            // NumberFormatException otherwise. The parsed number is used as the download id.
            PDFDownloader.PDFDownloadBuilder builder = new PDFDownloader.PDFDownloadBuilder()
                    .id(Integer.valueOf(details.articleId))
                    .url(details.file);
            PDFDownloader.getDefault(this).download(builder);
        }
    }

    private boolean canWriteExternalStorage() {
        boolean permitted = true;
        // If permission is missing, this returns false at once and starts the system request with
        // code 1. Read access uses code 2.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            permitted = false;
        }
        return permitted;
    }

    private boolean canReadExternalStorage() {
        boolean permitted = true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            permitted = false;
        }
        return permitted;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so completion broadcasts
        // are only handled while the activity is visible.
        registerListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, for example after the user returns from the permission dialog
        // or the file viewer.
        updateFileView();
    }

    /**
     * BroadcastReceiver listener to know when download is complete
     */
    private DownloadListener listener = new DownloadListener();
    public void registerListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(listener, filter);
    }

    public void unregisterListener() {
        unregisterReceiver(listener);
    }

    /**
     * Reacts to any completed system download, not only this article's. It simply checks again
     * whether this article's file exists.
     */
    private class DownloadListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFileView();
        }
    }

    /**
     * Method to update the download icon
     */
    private void updateFileView() {
        if (details != null) {
            ViewAnimator btnAnimator = (ViewAnimator)findViewById(R.id.btnAnimator);
            // Only file values that contain "http" get the download/open control. An empty or
            // non-URL value hides it completely.
            if (details.file.length() != 0 && details.file.contains("http")) {
                // onResume calls this method, so it only checks the permissions; Download and Open
                // ask for them. Asking here would ask again each time the dialog closes.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String name = null;
                    try {
                        name = URLDecoder.decode(PDFDownloader.getDefault(this).getFileName(details.file), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (name != null) {
                        // Builds the same "/DOWPipeline" + name path as openFile.
                        File direct = new File(Environment.getExternalStorageDirectory() + "/DOWPipeline" + name);
                        if (direct.exists()) {
                            // Child 1 is shown when the file is already on disk and child 0 when
                            // it is not. The index is only set when it changes.
                            if (btnAnimator.getDisplayedChild() != 1) btnAnimator.setDisplayedChild(1);
                        } else {
                            if (btnAnimator.getDisplayedChild() != 0) btnAnimator.setDisplayedChild(0);
                        }
                    }
                }
            } else {
                btnAnimator.setVisibility(View.GONE);
            }
        }
    }
}
