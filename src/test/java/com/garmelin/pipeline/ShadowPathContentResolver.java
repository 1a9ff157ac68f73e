package com.garmelin.pipeline;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Host fix: Robolectric matches a change against an observed URI by string prefix, so a change to
 * .../category_details reaches observers of .../category. A device matches whole path segments;
 * this does the same.
 */
@Implements(ContentResolver.class)
public class ShadowPathContentResolver extends ShadowContentResolver {

    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        for (Object entry : entries) {
            Uri observed = ReflectionHelpers.getField(entry, "uri");
            boolean descendants = ReflectionHelpers.getField(entry, "notifyForDescendants");
            ContentObserver target = ReflectionHelpers.getField(entry, "observer");
            List<String> have = observed.getPathSegments();
            List<String> changed = uri.getPathSegments();
            boolean matches = observed.getAuthority().equals(uri.getAuthority())
                    && (have.equals(changed) || descendants && changed.size() > have.size()
                    && changed.subList(0, have.size()).equals(have));
            if (matches && (target != observer || observer.deliverSelfNotifications())) {
                target.dispatchChange(target == observer, uri);
            }
        }
    }
}
