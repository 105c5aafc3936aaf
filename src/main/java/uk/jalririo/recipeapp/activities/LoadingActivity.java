/*
 * Shows the loading screen and, on creation, starts a DatabaseSyncTask on the shared thread-pool
 * executor with this activity as its argument. showUpdateStatus changes the screen's text and
 * spinner to report a sync outcome.
 */
package uk.jalririo.recipeapp.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.sync.DatabaseSyncTask;
import app.recipes.RecipeUtils;

import uk.co.jalririo.curryguy.R;

public class LoadingActivity extends AppCompatActivity
{
    /**
     * A true result with silent false leaves the screen unchanged. A true result with silent true
     * shows the updating text and tints the spinner with the theme colour using MULTIPLY. A false
     * result shows the disconnected or failed text, chosen by silent, and hides the spinner.
     */
    public void showUpdateStatus(Context context, boolean silent, boolean result)
    {
        TextView textView = (TextView)findViewById(R.id.loadingActivityTextView);
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);

        if (result == true)
        {
            if (silent == false)
            {
                return;
            }
            else
            {
                textView.setText(context.getString(R.string.updating_recipes_1));
                progressBar.getIndeterminateDrawable().setColorFilter(RecipeUtils.themeColor, PorterDuff.Mode.MULTIPLY);
            }
        }
        else
        {
            if (silent == false)
            {
                textView.setText(context.getString(R.string.internet_disconnected));
            }
            else
            {
                textView.setText(context.getString(R.string.download_database_failed));
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        new DatabaseSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
