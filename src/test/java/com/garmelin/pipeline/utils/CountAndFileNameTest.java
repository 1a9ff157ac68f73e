/*
 * Checks two formatting helpers: the dashboard's unread-count text and the file name PDFDownloader
 * takes from a URL.
 */
package com.garmelin.pipeline.utils;

import com.garmelin.pipeline.AppTestSupport;
import com.garmelin.pipeline.activities.DashboardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class CountAndFileNameTest extends AppTestSupport {

    @Test
    public void unreadCountHasTwoDigitsAndACap() {
        // Constructed without being launched; only the formatter is called.
        DashboardActivity dashboard = new DashboardActivity();
        assertEquals("00", dashboard.getUnreadCountTxt(0));
        assertEquals("05", dashboard.getUnreadCountTxt(5));
        assertEquals("99", dashboard.getUnreadCountTxt(99));
        // Counts are padded to two digits; 99 still shows as "99" and 100 becomes "99+".
        assertEquals("99+", dashboard.getUnreadCountTxt(100));
    }

    @Test
    public void fileNameIsTheLastSegmentWithItsSlash() {
        PDFDownloader downloader = PDFDownloader.getDefault(RuntimeEnvironment.getApplication());
        // The name keeps its leading slash and its percent-encoding; a URL ending in a slash gives
        // just "/".
        assertEquals("/a%20b.pdf", downloader.getFileName("https://www.newsreader.example/files/docs/a%20b.pdf"));
        assertEquals("/", downloader.getFileName("https://www.newsreader.example/files/"));
    }
}
