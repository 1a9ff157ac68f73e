/*
 * Shows one page of articles for a category. A CursorLoader keyed by the numeric category id reads
 * the stored rows for that category and adds them to the network client's details, which the
 * adapter then shows. The last row decides whether the load-more control is visible and sets the
 * page number the client keeps. The client fetches when the page becomes visible with no details
 * and on each load-more click, and it refreshes on swipe. Its callbacks reset the empty-state
 * animator, the load-more animator and the spinner. Picking a category in an AdapterView swaps the
 * category and restarts the loader. A ContentObserver registered in onResume copies bookmark and
 * description changes into matching adapter items.
 */
package com.garmelin.pipeline.fragments;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.adapters.CatItemsAdapter;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.helpers.CategoryDetailsClient;
import com.garmelin.pipeline.models.Category;
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.ToastAlert;
import com.garmelin.pipeline.views.ItemOffsetDecoration;
import com.garmelin.pipeline.views.RecyclerViewEmptySupport;

public class PageFragment extends Fragment implements AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Its details map, keyed by article id, is what the observer patches in place.
     */
    private CatItemsAdapter adapter;
    /**
     * The no-arg constructor leaves this null. onViewCreated and the loader dereference it, so it
     * must be set before the view is created; a page that the system recreates takes it back from
     * its saved state.
     */
    private Category category = null;

    /**
     * Besides making requests, the client holds the accumulated details, the page number and the
     * isRequesting flag, and the fragment reads all three.
     */
    private CategoryDetailsClient detailsClient = new CategoryDetailsClient(this) {
        @Override
        public void onStarted() {
            super.onStarted();
            if (animator != null) {
                // Child 0 is shown while a request runs; both finishing callbacks switch to child
                // 1.
                animator.setDisplayedChild(0);
            }
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);
            if (getContext() != null) {
                if (animator != null) {
                    animator.setDisplayedChild(1);
                }
                if (animatorLoad != null) {
                    // Undoes the setDisplayedChild(1) made in onClick when load-more was pressed.
                    animatorLoad.setDisplayedChild(0);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (error != null) {
                    ToastAlert.makeVolleyMessage(getContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onSuccess(String message) {
            super.onSuccess(message);
            if (getContext() != null) {
                if (animator != null) {
                    animator.setDisplayedChild(1);
                }
                if (animatorLoad != null) {
                    animatorLoad.setDisplayedChild(0);
                }
                if (getView() != null) {
                    // A null message, or "success" in any casing, clears the text: "SUCCESS" gives
                    // "" while "No articles" is shown unchanged.
                    TextView error = (TextView) getView().findViewById(R.id.error);
                    //disregards success message provided by api.
                    error.setText(message == null || message.equalsIgnoreCase("success") ? "" : message);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    };
    private ViewAnimator animator, animatorLoad;
    private SwipeRefreshLayout swipeRefresh;

    public PageFragment() {
    }

    public PageFragment(Category category) {
        this.category = category;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved category takes precedence over the constructor's. Because onSaveInstanceState
        // writes the current field, a category picked in onItemSelected also survives recreation.
        if (savedInstanceState != null) {
            category = (Category) savedInstanceState.getSerializable("category");
        }

        // Each category gets its own loader: a cat_id of "12" uses loader id 12. A non-numeric
        // cat_id makes parseInt throw.
        getLoaderManager().initLoader(Integer.parseInt(category.cat_id), null, this);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.button_solid, R.color.button_solid, R.color.button_solid);
        swipeRefresh.setOnRefreshListener(this);

        adapter = new CatItemsAdapter();
        animatorLoad = (ViewAnimator) view.findViewById(R.id.animatorLoad);
        animator = (ViewAnimator) view.findViewById(android.R.id.empty);

        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerView);
        recyclerView.setEmptyView(animator);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.item_offset));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Load-more clicks are handled in onClick.
        view.findViewById(R.id.btnLoadMore).setOnClickListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Category goes into the bundle by serialization and is read back in onViewCreated.
        outState.putSerializable("category", category);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else onHide();
    }

    private void onHide() {

    }

    private void onVisible() {
        // Fetches only when a category is set and the client holds no details, which is the case
        // for a new page, or after onItemSelected cleared them and the database gave nothing.
        if (category != null && detailsClient.details.size() == 0 && getUserVisibleHint()) {
            getCategoryDetails();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (getView() != null) {
            Category item = (Category) adapterView.getItemAtPosition(i);
            TextView txtHeader = (TextView) getView().findViewById(R.id.header);
            txtHeader.setVisibility(View.VISIBLE);
            txtHeader.setText(item.toString());

            animatorLoad.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(Integer.parseInt(category.cat_id));
            category = item;
            detailsClient.cancel();
            detailsClient.details.clear();
            getLoaderManager().restartLoader(Integer.parseInt(category.cat_id), null, this);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Uses the same parameters as refreshCategoryDetails but goes through makeRequest. It serves
     * the first fetch and load-more, with the page number onLoadFinished left in the client.
     */
    public void getCategoryDetails() {
        detailsClient.addParams("auth_token", UserSession.get().getProfile().token);
        detailsClient.addParams("cat_id", category.cat_id);
        detailsClient.makeRequest();
    }

    public void refreshCategoryDetails() {
        detailsClient.addParams("auth_token", UserSession.get().getProfile().token);
        detailsClient.addParams("cat_id", category.cat_id);
        detailsClient.refresh();
    }

    @Override
    public void onDestroy() {
        if (detailsClient != null) {
            detailsClient.cancel();
        }
        // Unregistering here stops the observer from querying for a fragment that is going away;
        // onDetach repeats it.
        getContext().getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (detailsClient != null) {
            detailsClient.cancel();
        }
        getContext().getContentResolver().unregisterContentObserver(observer);
        super.onDetach();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // cat_id has already passed parseInt as a loader id, so this reads like "_cat_id=12". Rows
        // come back in ascending _ID order.
        String where = "_cat_id=" + category.cat_id;
        CursorLoader cursorLoader = new CursorLoader(
                getActivity(),
                ItemsContract.CategoryDetails.CONTENT_URI, null,
                where,
                null,
                BaseColumns._ID + " ASC"
        );
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // A retained loader hands the same cursor back after a rotation.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                // addDetails accumulates into the client, so the adapter below gets everything
                // collected so far, not only this cursor's rows.
                detailsClient.addDetails(new CategoryDetails(data));
            }

            adapter.addItems(detailsClient.details);

            // Only the last item counts: a loadMore above 0 shows the control. Its page string,
            // minus 1, becomes the client's page, so a last page of "3" sets page to 2.
            if (adapter.getItemCount() > 0) {
                CategoryDetails details = adapter.getItemAtPosition(adapter.getItemCount() - 1);
                if (details.loadMore > 0) {
                    animatorLoad.setVisibility(View.VISIBLE);
                } else animatorLoad.setVisibility(View.GONE);

                detailsClient.page = Integer.parseInt(details.page) - 1;
            }

            // If the cursor added nothing and the page is visible, this starts the first network
            // fetch.
            onVisible();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRefresh() {
        if (detailsClient != null) {
            refreshCategoryDetails();
        }
    }

    @Override
    public void onClick(View view) {
        // isRequesting stops a second load-more while one is running. Child 1 stays shown until a
        // callback resets it to 0.
        if (view.getId() == R.id.btnLoadMore && !detailsClient.isRequesting) {
            getCategoryDetails();
            animatorLoad.setDisplayedChild(1);
        }
    }

    /**
     * Lets other code see whether this page's client has a request running.
     */
    public boolean isLoading() {
        return detailsClient.isRequesting;
    }

    //Monitors db changes realtime so UI can be updated.
    private ContentObserver observer = new ContentObserver(new Handler()) {
        // Runs through the Handler created when the fragment was constructed. It re-reads the
        // changed uri with every column and no filter, so a change to CONTENT_URI itself re-reads
        // all rows. Rows whose article id isn't in the adapter are ignored, and each match copies
        // in its bookmark flag and description, then redraws the list.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Context context = getContext();
            if (context != null) {
                Cursor cursor = context.getContentResolver().query(uri, ItemsContract.CategoryDetails.PROJECTION_ALL, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String articleId = cursor.getString(cursor.getColumnIndex("_article_id"));
                        String description = cursor.getString(cursor.getColumnIndex("_description"));
                        int bookmark = cursor.getInt(cursor.getColumnIndex("_bookmark"));
                        if (adapter.details.containsKey(articleId)) {
                            adapter.details.get(articleId).bookmark = bookmark;
                            adapter.details.get(articleId).description = description;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    cursor.close();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is true, so changes to any single-row uri under CONTENT_URI also
        // reach the observer. It stays registered while paused, so a bookmark set on the article
        // page reaches these rows, and it is registered once however often the page resumes.
        getContext().getContentResolver().unregisterContentObserver(observer);
        getContext().getContentResolver().registerContentObserver(ItemsContract.CategoryDetails.CONTENT_URI, true, observer);
    }
}
