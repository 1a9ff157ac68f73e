/*
 * Fetches the category list with the current session's auth token, then moves on to
 * DashboardActivity. While the request runs, the client's callbacks show ViewAnimator child 0; on
 * failure they show child 1 and an error toast. The retry button repeats the same request.
 */
package com.garmelin.pipeline.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.error.VolleyError;
import com.garmelin.pipeline.R;
import com.garmelin.pipeline.helpers.CategoryListClient;
import com.garmelin.pipeline.models.UserSession;
import com.garmelin.pipeline.utils.ToastAlert;

public class RefreshCategoryActivity extends BaseActivity implements View.OnClickListener
{
    private ViewAnimator viewAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_category);

        findViews();

        getCategoryList();
    }

    private void findViews()
    {
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
        findViewById(R.id.btnRetry).setOnClickListener(this);
    }

    private void getCategoryList()
    {
        // Needs a logged-in UserSession, since the token is read from its profile.
        categoryListClient.addParams("auth_token", UserSession.get().getProfile().token);
        categoryListClient.makeRequest();
    }


    private CategoryListClient categoryListClient = new CategoryListClient(this)
    {
        @Override
        public void onStarted()
        {
            if (viewAnimator != null)
                viewAnimator.setDisplayedChild(0);
        }

        @Override
        public void onError(VolleyError error)
        {
            if (viewAnimator != null)
                viewAnimator.setDisplayedChild(1);

            if (error != null)
                ToastAlert.makeVolleyMessage(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message)
        {
            // finish() removes this screen, so back from the dashboard does not trigger another
            // fetch.
            startActivity(DashboardActivity.class);
            finish();
        }
    };

    @Override
    public void onClick(View v)
    {
        // Only btnRetry uses this listener, so the clicked view is not inspected.
        getCategoryList();
    }
}
