/*
 * Shows bookmarks in a list fed from two sources. A CursorLoader over the Bookmarks content URI
 * merges its rows into the shared BookmarkList singleton, which is then handed to the adapter. A
 * network client is asked for bookmarks when the page becomes visible with that list empty, and on
 * every swipe-to-refresh. The client's callbacks switch the empty-state animator and the refresh
 * spinner. They check each view for null because a request can be made from setUserVisibleHint
 * before onViewCreated has assigned the fields. The request is cancelled in both onDestroy and
 * onDetach.
 */
package com.garmelin.pipeline.fragments;

import android.database.Cursor;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.adapters.BookmarksAdapter;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.helpers.GetBookmarksClient;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.Bookmarks;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.ToastAlert;
import com.garmelin.pipeline.views.ItemOffsetDecoration;
import com.garmelin.pipeline.views.RecyclerViewEmptySupport;

public class BookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    private BookmarksAdapter adapter;
    /**
     * Built at field initialisation, so it exists before any view does; each override calls super
     * first and then only touches views that are already assigned.
     */
    private GetBookmarksClient bookmarksClient = new GetBookmarksClient(this) {
        @Override
        public void onStarted() {
            super.onStarted();
            // Child 0 is shown while a request runs; both finishing callbacks switch to child 1.
            if (animator != null) {
                animator.setDisplayedChild(0);
            }
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }

        @Override
        public void onError(VolleyError error) {
            super.onError(error);
            // With no context the fragment is detached, so all UI work is skipped.
            if (getContext() != null) {
                if (animator != null) {
                    animator.setDisplayedChild(1);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                // The callback may be handed a null error, in which case no toast is shown.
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
                if (getView() != null) {
                    // The server's message goes into the error text view as is; PageFragment
                    // instead blanks a plain "success".
                    TextView error = (TextView) getView().findViewById(R.id.error);
                    error.setText(message);
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    };
    private ViewAnimator animator, animatorLoad;
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loader id 65 is fixed, so initLoader reuses the same loader, and its cursor, when the
        // view is recreated.
        getLoaderManager().initLoader(65, null, this);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.button_solid, R.color.button_solid, R.color.button_solid);
        swipeRefresh.setOnRefreshListener(this);

        adapter = new BookmarksAdapter();
        animatorLoad = (ViewAnimator) view.findViewById(R.id.animatorLoad);
        animator = (ViewAnimator) view.findViewById(android.R.id.empty);

        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) view.findViewById(R.id.recyclerView);
        // When the adapter has no items, the list shows this animator in its place.
        recyclerView.setEmptyView(animator);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.item_offset));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read after super, so this reflects the new visibility.
        if (getUserVisibleHint()) {
            onVisible();
        } else onHide();
    }

    private void onHide() {

    }

    private void onVisible() {
        // Fetches only when the shared list holds nothing, so bookmarks already loaded from the
        // database or an earlier request suppress a fetch; swipe-to-refresh always fetches.
        if (BookmarkList.getInstance().bookmarks.size() == 0 && getUserVisibleHint()) {
            getBookmarks();
        }
    }

    public void getBookmarks() {
        // Reads token and uid from the current session profile, which must be present when this
        // runs.
        bookmarksClient.addParams("auth_token", UserSession.get().getProfile().token);
        bookmarksClient.addParams("uid", UserSession.get().getProfile().uid);
        bookmarksClient.makeRequest();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns and all rows, newest _ID first.
        CursorLoader cursorLoader = new CursorLoader(
                getActivity(),
                ItemsContract.Bookmarks.CONTENT_URI, null,
                null,
                null,
                BaseColumns._ID + " DESC"
        );
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // A retained loader hands the same cursor back after a rotation.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                Bookmarks bookmarks = new Bookmarks(data);
                // Removing by articleId before put lets this row's values take the place of an
                // entry already held for the same article.
                BookmarkList.getInstance().bookmarks.remove(bookmarks.articleId);
                BookmarkList.getInstance().put(bookmarks);
            }
            // The adapter receives the whole shared list, including entries that came from
            // elsewhere than this cursor.
            adapter.addItems(BookmarkList.getInstance().bookmarks);
            // If the database gave no bookmarks and the page is visible, this starts a network
            // fetch.
            onVisible();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRefresh() {
        getBookmarks();
    }

    @Override
    public void onDestroy() {
        // Asks the client to drop its request, so its callbacks don't arrive once the fragment is
        // going away; onDetach does the same.
        if (bookmarksClient != null) {
            bookmarksClient.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        if (bookmarksClient != null) {
            bookmarksClient.cancel();
        }
        super.onDetach();
    }
}
