package com.garmelin.pipeline;

import android.app.Application;

import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the process-wide singletons that every screen uses: the signed-in user, the bookmark
 * store and the image loader.
 */
public class PipelineApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        UserSession.init(this);
        BookmarkList.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
