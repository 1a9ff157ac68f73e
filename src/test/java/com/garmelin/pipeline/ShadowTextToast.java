package com.garmelin.pipeline;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix: Robolectric's text toasts have no view, while a device gives them one below target
 * 30. This builds that view the way the platform does.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion < 30) {
            View view = ReflectionHelpers.callStaticMethod(
                    ReflectionHelpers.loadClass(Toast.class.getClassLoader(), "android.widget.ToastPresenter"),
                    "getTextToastView",
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(CharSequence.class, text));
            toast.setView(view);
        }
        return toast;
    }
}
