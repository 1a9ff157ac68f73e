/*
 * Feeds hand-built JSON replies straight into CategoryDetailsClient.parse and checks both its
 * in-memory details map and the rows in the category-details table. Page 0 of a category replaces
 * that category's rows and map, later pages append and merge repeats by article id, and replies
 * lacking the client's category key leave the map alone. A second client stores category 30 first
 * to show that replacing category 10 does not touch it.
 */
package com.garmelin.pipeline.helpers;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.database.ItemsContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class CategoryDetailsClientTest extends AppTestSupport {

    /**
     * Builds a reply with page as a string, load_more as a number and the articles under a key
     * equal to catId; page(1, 0, "10", 104) gives
     * {"error":0,"page":"1","load_more":0,"10":[{"article_id":104,"title":"t104"}]}.
     */
    private static String page(int page, int loadMore, String catId, int... articleIds) {
        StringBuilder items = new StringBuilder();
        for (int id : articleIds) {
            items.append(items.length() > 0 ? "," : "").append("{\"article_id\":").append(id).append(",\"title\":\"t").append(id).append("\"}");
        }
        return "{\"error\":0,\"page\":\"" + page + "\",\"load_more\":" + loadMore + ",\"" + catId + "\":[" + items + "]}";
    }

    private static int storedRows(String catId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ItemsContract.CategoryDetails.CONTENT_URI, null, "_cat_id=?", new String[]{catId}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void laterPagesAppendAndPageZeroReplacesOnlyItsCategory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // Both clients are built on a plain fragment attached to a bare activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        CategoryDetailsClient other = new CategoryDetailsClient(fragment);
        other.addParams("cat_id", "30");
        other.parse(page(0, 0, "30", 301));
        CategoryDetailsClient client = new CategoryDetailsClient(fragment);
        client.addParams("cat_id", "10");

        client.parse(page(0, 1, "10", 101, 102, 103));
        client.page = 1;
        // Article 103 repeats, so 3 + 2 articles end as 4, and 104 carries the page and load_more
        // of the reply it came in.
        client.parse(page(1, 0, "10", 104, 103));
        assertEquals(4, client.details.size());
        assertEquals(4, storedRows("10"));
        assertEquals("1", client.details.get("104").page);
        assertEquals(0, client.details.get("104").loadMore);

        // makeRequest asks for the page after the current one, so page 1 puts "2" in the params;
        // the request is cancelled straight after so only its params are checked.
        client.makeRequest();
        assertEquals("2", client.getParams().get("page"));
        client.cancel();

        // A reply with no category key and one keyed by category 20 both leave the 4 entries.
        client.parse("{\"error\":0,\"page\":\"0\",\"load_more\":0}");
        client.parse(page(0, 1, "20", 201));
        assertEquals(4, client.details.size());

        client.page = 0;
        // Back on page 0, the map and category 10's rows shrink to the one new article while
        // category 30's row stays.
        client.parse(page(0, 1, "10", 105));
        assertEquals(1, client.details.size());
        assertEquals(1, storedRows("10"));
        assertEquals(1, storedRows("30"));
    }
}
