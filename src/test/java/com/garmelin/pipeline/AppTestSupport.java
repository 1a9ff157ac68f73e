package com.garmelin.pipeline;

import com.garmelin.pipeline.database.DBHelper;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.PDFDownloader;
import com.garmelin.pipeline.utils.ToastAlert;
import com.garmelin.pipeline.volley.ErrorParser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new Application, while the app's singletons keep the first one
 * they saw; clearing them after each test lets the next Application set them up again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @After
    public void clearSingletons() {
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(BookmarkList.class, "instance", null);
        ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ToastAlert.class, "instance", null);
        ReflectionHelpers.setStaticField(ErrorParser.class, "instance", null);
        ReflectionHelpers.setStaticField(PDFDownloader.class, "instance", null);
    }
}
