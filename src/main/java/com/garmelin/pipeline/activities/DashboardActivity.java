/*
 * Builds the main screen from the category table. A content-provider loader reads category rows,
 * onLoadFinished merges them into the ordered categories map, and setTabWithPager turns that map
 * into a pager. Page 0 of the pager holds bookmarks and page i holds the category at map index
 * i-1. The right drawer's expandable list mirrors those categories. A second loader drives an
 * unread-notification badge, the left drawer lists settings actions chosen by their text, and the
 * search view shows title suggestions that open a content page. Drawer, tab and list callbacks all
 * convert between tab positions and map indices using that off-by-one rule.
 */
package com.garmelin.pipeline.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.adapters.ExpandableListViewAdapter;
import com.garmelin.pipeline.adapters.ViewPagerAdapter;
import com.garmelin.pipeline.database.DBHelper;
import com.garmelin.pipeline.database.ItemsContract;
import com.garmelin.pipeline.database.LoaderId;
import com.garmelin.pipeline.fragments.BookmarkFragment;
import com.garmelin.pipeline.fragments.PageFragment;
import com.garmelin.pipeline.helpers.LogoutClient;
import com.garmelin.pipeline.models.Category;
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.ArticleSuggestionAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DashboardActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        TabLayout.OnTabSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener,
        SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener
{

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    /**
     * Holds the bookmark page followed by one page per category, and is replaced by a new adapter
     * on each category load.
     */
    private ViewPagerAdapter adapter;
    /**
     * Built in addRightDrawerItems. Its setSelected index is a category index, which is the tab
     * position minus one, or -1 while the bookmarks tab is shown.
     */
    private ExpandableListViewAdapter expandableListViewAdapter;
    private ArticleSuggestionAdapter suggestionAdapter;
    private SearchView searchView;

    private LogoutClient logoutClient;

    /**
     * Keyed by _cat_id. LinkedHashMap keeps first-insertion order, and that order sets the tab
     * order, the drawer group order and the indices that getCategory walks.
     */
    public LinkedHashMap<String , Category> categories = new LinkedHashMap<>();



    public DashboardActivity() {
        // Built once per activity instance and used only by the Logout settings item.
        logoutClient = new LogoutClient(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViews();

        // Both loaders call back into this activity. initLoader reuses an existing loader with the
        // same id, so after a configuration change the last cursor is delivered again rather than
        // queried anew.
        getSupportLoaderManager().initLoader(LoaderId.NOTIFICATIONS_LOADER,null,this);

        getSupportLoaderManager().initLoader(LoaderId.CATEGORY_LIST_LOADER,null,this);
        

        // A direct query, separate from the loader, used only to detect an empty category table.
        // With no rows or a null cursor, the user is sent to RefreshCategoryActivity through
        // startActivityClearAll.
        Cursor c = getContentResolver().query(ItemsContract.Category.CONTENT_URI,null,null,null,null);
        if (c == null || c.getCount() == 0) {
            startActivityClearAll(RefreshCategoryActivity.class);
        }
        // This cursor is closed whether or not it had rows, because the loader keeps its own
        // cursor.
        if (c != null) c.close();
    }

    private void findViews() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        ListView leftList = (ListView) findViewById(R.id.settingNavList);
        ExpandableListView rightList = (ExpandableListView) findViewById(R.id.searchNavList);

        // Drawable alpha runs from 0 to 255, so 200 leaves both drawer panels partly see-through.
        findViewById(R.id.searchNav).getBackground().setAlpha(200);
        findViewById(R.id.settingNav).getBackground().setAlpha(200);

        findViewById(R.id.settingsDrawerMenu).setOnClickListener(this);
        findViewById(R.id.searchDrawerMenu).setOnClickListener(this);
        findViewById(R.id.btnLeftDrawerClose).setOnClickListener(this);
        findViewById(R.id.btnRightDrawerClose).setOnClickListener(this);

        leftList.setOnItemClickListener(this);
        rightList.setOnGroupClickListener(this);
        rightList.setOnChildClickListener(this);

        addLeftDrawerItems();

        // Maps the suggestion cursor's _title column onto each row's textView. The adapter starts
        // with no cursor and gets rows from query() as the user types.
        String[] fm = {"_title"};
        int[]   to = {R.id.textView};
        suggestionAdapter = new ArticleSuggestionAdapter(
                this,
                R.layout.view_simple_search_item,
                null,
                fm,
                to,
                -1000);

        searchView = (SearchView) findViewById(R.id.searchView);
        // Must run after searchView is assigned, because it searches inside that view.
        setThreshold();
        searchView.setOnQueryTextListener(this);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(this);
    }


    private void addLeftDrawerItems() {
        // Item text comes from R.array.settingsItems. onItemClick switches on the same text, so an
        // entry with no matching case there does nothing except close the drawers.
        ArrayList<String> settingsArray = new ArrayList<>(
                Arrays.asList(getResources().
                        getStringArray(R.array.settingsItems)));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this, R.layout.list_items, settingsArray);

        ListView lv = (ListView) findViewById(R.id.settingNavList);
        lv.setAdapter(arrayAdapter);

    }


    /**
     * Group titles are category names, and each group's children are that category's childs list,
     * both in map order. Group index g therefore matches tab position g+1.
     */
    private void addRightDrawerItems() {

        LinkedHashMap<String ,ArrayList<Category>> childList = new LinkedHashMap<>();
        for (Map.Entry<String ,Category> entry : categories.entrySet()) {
            childList.put(entry.getValue().name,entry.getValue().childs);
        }

        List<String> titleList = new ArrayList<>(childList.keySet());

        expandableListViewAdapter = new ExpandableListViewAdapter(this, titleList, childList);

        ExpandableListView lv = (ExpandableListView) findViewById(R.id.searchNavList);
        lv.setAdapter(expandableListViewAdapter);

    }

    private void openDrawer(int gravity) {
        // Checks first, so clicking the menu while that drawer is already open does nothing.
        if (!drawerLayout.isDrawerOpen(gravity))
            drawerLayout.openDrawer(gravity);
    }

    /**
     * Takes varargs so that back presses and item clicks can close both sides in one call.
     */
    private void closeDrawer(int ... gravity) {
        for (int grav : gravity) {
            drawerLayout.closeDrawer(grav);
        }
    }

    /**
     * pos is a tab position, so the category is looked up at pos-1 because tab 0 is bookmarks.
     * Only a category without children jumps straight to its tab here. For a category with
     * children, onGroupClick returns false and the list expands so a child can be picked. Example:
     * clicking group 2 gives pos 3, category index 2 and tab 3.
     */
    private void setPagerPosition(int pos){

        Category c = getCategory(pos-1);
        if (c.childs.size() == 0) {
            viewPager.setCurrentItem(pos, true);
            drawerLayout.closeDrawer(Gravity.RIGHT);
            expandableListViewAdapter.setSelected(pos - 1);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            tabLayout.setScrollPosition(pos, 0, true);
        }

    }



    /**
     * The loader's cursor only signals that notifications changed. The count comes from a fresh
     * query of the notifications table through DBHelper, reading _is_read for every row. Rows with
     * _is_read equal to 0 count as unread, so values 0, 1, 0 give 2 and the badge shows 02. The
     * badge is hidden when nothing is unread.
     */
    private void setNotificationCount(Cursor c ){
        String tableName = "notifications";
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        SQLiteDatabase db = DBHelper.getDBInstance(this).getReadableDatabase();
        c = db.query(tableName, projection, selection, selectionArgs, groupBy, having, orderBy, limit);

        ArrayList<Integer> isReadList = new ArrayList<>();
        while (c.moveToNext()) {
            int isRead = c.getInt(c.getColumnIndex("_is_read"));
            isReadList.add(isRead);
        }
        c.close();

        int unreadCount = 0;
        for (int isRead : isReadList) {
            if (isRead == 0) {
                unreadCount++;
            }
        }

        TextView tvNotificationCount = (TextView) findViewById(R.id.tvNotificationCount);
        if (unreadCount > 0) {
            tvNotificationCount.setVisibility(View.VISIBLE);
        }else {
            tvNotificationCount.setVisibility(View.GONE);
        }
        tvNotificationCount.setText(getUnreadCountTxt(unreadCount));
    }

    /**
     * Pads to two digits and caps the text at three characters: 7 becomes 07, 42 stays 42, and any
     * count above 99, such as 150, becomes 99+. A count of 0 formats as 00, but
     * setNotificationCount hides the badge in that case.
     */
    public String getUnreadCountTxt(int unreadCount) {
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        formatter.setMinimumIntegerDigits(2);
        String unreadCountStr = formatter.format(unreadCount);
        if (unreadCount > 99) {
            unreadCountStr = "99+";
        }
        return unreadCountStr;
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open drawer, and leaves the screen only when both drawers are
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT) ||
                drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            closeDrawer(Gravity.LEFT, Gravity.RIGHT);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLeftDrawerClose: closeDrawer(Gravity.LEFT); break;
            case R.id.btnRightDrawerClose: closeDrawer(Gravity.RIGHT); break;
            case R.id.settingsDrawerMenu: openDrawer(Gravity.LEFT); break;
            case R.id.searchDrawerMenu: openDrawer(Gravity.RIGHT); break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Intent intent = null;
        // Only items that open a plain screen set intent. Refresh Categories and Logout start
        // their own flow with startActivityClearAll. Both drawers are closed afterwards in every
        // case.
        switch (adapterView.getItemAtPosition(pos).toString()) {
            case "Notifications": intent = new Intent(this, NotificationsActivity.class);
                break;
            case "Refresh Categories": startActivityClearAll(RefreshCategoryActivity.class);
                break;
            case "About us": intent = new Intent(this, AboutUsActivity.class);
                break;
            case "Terms and Privacy": intent = new Intent(this, TermsAndPrivacyActivity.class);
                break;
            case "Change Password": intent = new Intent(this, ChangePasswordActivity.class);
                break;
            case "Logout":
                // Sends the logout request, then in the same call removes the stored session and
                // moves to the login screen.
                logoutClient.makeRequest();
                UserSession.get().removeSession();
                startActivityClearAll(LoginActivity.class);
                break;
        }
        closeDrawer(Gravity.LEFT, Gravity.RIGHT);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        // Group index i is category index i, so its tab is i+1. Returning false keeps the list's
        // own expand and collapse handling.
        setPagerPosition(i+1);
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        // Group i maps to tab i+1. Child i1 selects the same position in that tab's spinner, whose
        // adapter holds the same childs list, so the PageFragment listening on the spinner
        // receives the choice. Example: group 0, child 2 shows tab 1 with spinner item 2.
        viewPager.setCurrentItem(i+1, true);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        AppCompatSpinner spinner = (AppCompatSpinner) tabLayout.getTabAt(i+1).getCustomView().findViewById(R.id.spinner);
        spinner.setSelection(i1);
        drawerLayout.closeDrawer(Gravity.RIGHT);
        expandableListViewAdapter.setSelected(i);
        tabLayout.setScrollPosition(i+1, 0, true);
        return false;
    }

    /**
     * Rebuilds everything from categories on each load: the drawer list, a fresh ViewPagerAdapter
     * with bookmarks first and then one PageFragment per category, and the custom tab views.
     */
    private void setTabWithPager() {
        addRightDrawerItems();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.removeAllTabs();
        PageFragment fragment;
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.clearAll();

        adapter.addFragment(new BookmarkFragment(), "Bookmarks");

        for (Map.Entry<String ,Category> entry : categories.entrySet()) {
            Category c = entry.getValue();
            if (c.childs.size() > 0) {
                fragment = new PageFragment(c);
            }else {
                fragment = new PageFragment(c);
            }
            adapter.addFragment(fragment, entry.getValue().name);
        }

        tabLayout.setupWithViewPager(viewPager);
        // Setting the off-screen limit to the page count keeps every page's fragment alive across
        // tab switches, including the PageFragments that listen to tab spinners.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Gives each tab a custom view with a title and a spinner. Only a category with children
        // gets the arrow icon, a spinner adapter, its PageFragment as selection listener, and the
        // tab index as a tag. The bookmarks tab and childless categories keep an empty spinner.
        for (int i=0;i<adapter.getCount();i++) {
            View customTab = getLayoutInflater().inflate(R.layout.custom_tab, tabLayout, false);
            TextView tvTab = (TextView) customTab.findViewById(R.id.textView);
            AppCompatSpinner spinner = (AppCompatSpinner) customTab.findViewById(R.id.spinner);

            if (i != 0) {
                Category category = getCategory(i - 1);
                if (category.childs.size() > 0) {
                    tvTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down, 0);
                    tvTab.setCompoundDrawablePadding(10);
                    ArrayAdapter<Category> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner, category.childs);
                    spinner.setAdapter(arrayAdapter);
                    spinner.setOnItemSelectedListener((PageFragment) adapter.getItem(i));
                    spinner.setTag(i);
                }
            }
            tvTab.setText(adapter.getPageTitle(i));
            tabLayout.getTabAt(i).setCustomView(customTab);
        }
        tabLayout.addOnTabSelectedListener(this);
        // Opens on tab 1, the first category, rather than on bookmarks.
        viewPager.setCurrentItem(1, true);
    }

    /**
     * Walks the map in insertion order and returns the entry at index pos. Returns null when pos
     * is negative or past the end. Lookup time grows with the position.
     */
    private Category getCategory(int pos){
        int in=0;
        for (Map.Entry<String ,Category> entry : categories.entrySet()) {
            if(in == pos)
            return entry.getValue();
            in++;
        }
        return null;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the drawer highlight on the matching group: tab 3 highlights group 2, and the
        // bookmarks tab clears the highlight with -1.
        if (tab.getPosition() > 0) {
            expandableListViewAdapter.setSelected(tab.getPosition()-1);
        }else {
            expandableListViewAdapter.setSelected(-1);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the current tab again opens its spinner, but not while the PageFragment reports
        // that it is loading. Pages that are not PageFragment are ignored.
        Fragment f = adapter.getItem(tab.getPosition());
        if (f instanceof PageFragment) {
            PageFragment x = (PageFragment) f;
            if (!x.isLoading()){
                AppCompatSpinner spinner = (AppCompatSpinner) tab.getCustomView().findViewById(R.id.spinner);
                spinner.performClick();
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Returned as-is for any id other than these two.
        CursorLoader loader = new CursorLoader(this);
        switch (id) {
            case LoaderId.NOTIFICATIONS_LOADER:
                loader = new CursorLoader(this,
                        ItemsContract.Notifications.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);
                break;
            case LoaderId.CATEGORY_LIST_LOADER:
                loader = new CursorLoader(this,
                            ItemsContract.Category.CONTENT_URI,
                            null , null ,null ,null );
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Notification results refresh the badge, and category results rebuild the tabs. A null
        // cursor leaves the screen unchanged for either id.
        switch (loader.getId()) {
            case LoaderId.NOTIFICATIONS_LOADER:
                if (cursor != null){
                    setNotificationCount(cursor);
                }
                break;
            case LoaderId.CATEGORY_LIST_LOADER:
                if (cursor != null) {

                    // Each row holds a category and, when _sub_depth is above 0, one of its
                    // sub-categories. The parent is created the first time it appears, and
                    // duplicate children are skipped through parent.contains. The map is never
                    // cleared, so a reload merges into the existing entries. A retained loader hands
                    // the same cursor back after a rotation, so reading starts before the first row.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String _name = cursor.getString(cursor.getColumnIndex("_name"));
                        int _depth = cursor.getInt(cursor.getColumnIndex("_depth"));
                        String _cat_id = cursor.getString(cursor.getColumnIndex("_cat_id"));
                        String _sub_name = cursor.getString(cursor.getColumnIndex("_sub_name"));
                        int _sub_depth = cursor.getInt(cursor.getColumnIndex("_sub_depth"));
                        String _sub_cat_id = cursor.getString(cursor.getColumnIndex("_sub_cat_id"));

                        if(_sub_depth > 0){
                            Category parent = categories.get(_cat_id);
                            if (parent == null){
                                parent = new Category(_name,_cat_id,_depth);
                                categories.put(_cat_id,parent);
                            }
                            Category child = new Category(_sub_name,_sub_cat_id,_sub_depth);
                            if (!parent.contains(child)){
                                parent.childs.add(child);
                            }

                        }else {
                            if (!categories.containsKey(_cat_id)) {
                                Category category = new Category(_name, _cat_id, _depth);
                                categories.put(_cat_id, category);
                            }
                        }
                    }
                    // Runs whenever a non-null cursor arrives, even one with no rows, rebuilding
                    // from the merged map.
                    setTabWithPager();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }




    private void setThreshold(){
        try {

            // Looks up the SearchView's internal text field by its framework id, so that
            // suggestions start after one typed character. If the id or view cannot be found, the
            // exception is printed and the default threshold stays.
            int autoCompleteTextViewID = getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
            searchTextView.setThreshold(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * SearchView listener
    * */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query is not sent, so clearing the field leaves the last suggestions in the
        // adapter. Returning false leaves SearchView's default handling in place.
        if(newText.length() > 0)
            suggestionAdapter.query(newText);
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The suggestion adapter's item is its cursor moved to that row, so CategoryDetails is
        // built from that row and passed as the Content extra. Returning true consumes the click,
        // so SearchView does not apply its own suggestion action.
        Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
        CategoryDetails item = new CategoryDetails(c);

        Intent i = new Intent(this,ContentPageActivity.class);
        i.putExtra("Content",item);
        startActivity(i);
        searchView.clearFocus();
        return true;
    }
}
