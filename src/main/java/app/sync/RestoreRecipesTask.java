/*
 * Restores or completes a purchase of premium recipe content as an AsyncTask. onPreExecute locks
 * orientation, keeps the screen on and shows a horizontal progress dialog. doInBackground checks
 * flags and connectivity, fetches the label records and downloads one photo per record, publishing
 * progress as it goes. onPostExecute undoes the screen and orientation locks, dismisses the dialog
 * and shows an alert chosen by the integer result code. The progress dialog field is shared across
 * these callbacks and is only created in onPreExecute, so the other two rely on it having run
 * first.
 */
package app.sync;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.RecipeFragment;
import app.recipes.RecipeUtils;
import app.recipes2.LabelRecord;
import app.recipes2.Logger;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

public class RestoreRecipesTask extends AsyncTask<Void, Integer, Integer>
{
    private MainActivity activity;
    private boolean purchase;
    private boolean backgroundOnly;
    /**
     * Offset added to the record count so that one progress value can carry the bar's maximum: a
     * published value above it is read as a maximum, and anything else as the current count.
     */
    private static int progressOffset = 9999;
    private ProgressDialog progressDialog;

    /**
     * Result codes returned by downloadRecipes and matched by showResultDialog; only their being
     * distinct matters, and any other value makes showResultDialog show no alert.
     */
    private static int RESULT_SUCCESS = 333;
    private static int RESULT_ALREADY_DOWNLOADED = 555;
    private static int RESULT_NO_INTERNET = 645;
    private static int RESULT_ERROR = 453;


    public RestoreRecipesTask(MainActivity activity, boolean purchase, boolean backgroundOnly)
    {
        this.activity = activity;
        this.purchase = purchase;
        this.backgroundOnly = backgroundOnly;
        Logger.log("called unlockanddownloadallrecipes");
    }

    /**
     * Background work behind doInBackground, with checks in a fixed order. If both the boin flag
     * and restore-requested are set, it returns RESULT_ALREADY_DOWNLOADED before any network
     * check, so a repeated restore needs no connection. Otherwise no network gives
     * RESULT_NO_INTERNET, and failing that it fetches the records and downloads each photo.
     */
    protected Integer downloadRecipes(Void... args)
    {
        Logger.log("called doInbackground");

        /* check to see if the flag has already been set, and if the user has already pressed restore */
        if ((RecipeUtils.isBoinFlagSet(this.activity) == true) && (RecipeUtils.isRestoreRequested(this.activity) == true)) /* restore button has already been pressed */
        {
            return RESULT_ALREADY_DOWNLOADED;
        }
        else if (RecipeUtils.isNetworkAvailable(this.activity) == false)
        {
            return RESULT_NO_INTERNET;
        }
        else
        {
            // A null list maps to RESULT_ERROR; an empty list still unlocks and returns success
            // without downloading anything.
            List<LabelRecord> labelRecords = RecipeUtils.fetchStepImages(this.activity);

            if (labelRecords != null)
            {
                // The unlocked flag and the database version are saved with purchase false before
                // any photo downloads. showResultDialog later saves the same version with true, on
                // success only.
                RecipeUtils.setUnlockedFlag(this.activity, true);
                RecipeUtils.saveDatabaseVersionAndPurchase(this.activity, RecipeUtils.getDatabaseVersion(this.activity), false);

                if (this.backgroundOnly == false)
                {
                    this.activity.showPurchasedState();
                }

                /* values above the offset carry the total count for the progress bar */
                this.publishProgress(labelRecords.size() + RestoreRecipesTask.progressOffset);

                // For example, 12 records publish 10011 first, which updateProgress turns into a
                // maximum of 12; the counter then publishes 1 to 12 as each photo finishes.
                int counter = 0;
                for (LabelRecord label: labelRecords)
                {
                    // Any non-zero return stops at that record. The unlocked flag stays set but
                    // restore-requested does not, so the next run downloads the whole list again
                    // rather than taking the already-downloaded path.
                    if (RecipeUtils.downloadPhoto(this.activity, true, label) != 0)
                    {
                        return RESULT_ERROR;
                    }

                    this.publishProgress(++counter);
                }

                // Set only after every photo succeeded; together with the boin flag, it makes
                // later runs return RESULT_ALREADY_DOWNLOADED.
                RecipeUtils.setRestoreRequested(this.activity, true);

                return RESULT_SUCCESS;
            }
            else
            {
                return RESULT_ERROR;
            }
        }
    }

    /**
     * Runs from onPostExecute on the UI thread and clears the screen-on flag and orientation lock
     * set in onPreExecute before showing the result alert.
     */
    protected void showResultDialog(Integer result)
    {
        super.onPostExecute(result);
        Logger.log("called postExecute");
        
        this.activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RecipeUtils.lockOrientation(this.activity, false);

        // The isShowing check skips dismissing a dialog that is already gone.
        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }

        AlertDialog.Builder builder = null;
        DialogInterface.OnClickListener listener = null;

        if (result == RESULT_SUCCESS)
        {
            Logger.log("Success. All downloaded...");
            // Success and already-downloaded both save the current database version with purchase
            // true, the only places this class passes true.
            RecipeUtils.saveDatabaseVersionAndPurchase(activity, RecipeUtils.getDatabaseVersion(activity), true);

            String dialogTitle;
            String dialogMessage;
            // The purchase flag only swaps purchase/purchasing for restore/restoring inside the
            // same title and message templates.
            if (this.purchase)
            {
                dialogTitle = this.activity.getString(R.string.purchase) + " " + this.activity.getString(R.string.recipe_restored_purchased_dialog_title_postfix);
                dialogMessage = this.activity.getString(R.string.recipe_restored_purchased_dialog_message_prefix) + " " + this.activity.getString(R.string.purchasing) + this.activity.getString(R.string.recipe_restored_purchased_dialog_message_postfix);
            }
            else
            {
                dialogTitle = this.activity.getString(R.string.restore) + " " + this.activity.getString(R.string.recipe_restored_purchased_dialog_title_postfix);
                dialogMessage = this.activity.getString(R.string.recipe_restored_purchased_dialog_message_prefix) + " " + this.activity.getString(R.string.restoring) + this.activity.getString(R.string.recipe_restored_purchased_dialog_message_postfix);
            }

            builder = new AlertDialog.Builder(this.activity).setTitle(dialogTitle).setMessage(dialogMessage);

            // On OK, when activeRecipeId is not 99999, a RecipeFragment for that id replaces the
            // fragmentCategories content under the back-stack name recipe, and the back stack is
            // then popped. An exception from the pop is logged rather than thrown.
            listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    /* make the active recipe visible if we have one */
                    if (activity.activeRecipeId != 99999)
                    {
                        Fragment recipeFragment = new RecipeFragment();
                        Bundle args = new Bundle();
                        args.putInt("recArg", activity.activeRecipeId);
                        recipeFragment.setArguments(args);

                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                        ft.replace(R.id.fragmentCategories, recipeFragment);
                        ft.addToBackStack("recipe");
                        ft.commit();

                        try
                        {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                        catch (Exception ex)
                        {
                            Logger.log("Exception error: Popping backstack: " + ex);
                        }
                    }
                }
            };
        }
        else if (result == RESULT_ALREADY_DOWNLOADED)
        {
            Logger.log("Success. Already downloaded...");
            RecipeUtils.saveDatabaseVersionAndPurchase(activity, RecipeUtils.getDatabaseVersion(activity), true);

            // Title and message here are literal strings, unlike the resource strings used for the
            // other outcomes.
            builder = new AlertDialog.Builder(this.activity).setTitle("Already active").setMessage("Your premium access is already active.");

            // For this outcome and for no internet, OK only closes the alert.
            listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                }
            };
        }
        else if (result == RESULT_NO_INTERNET)
        {
            builder = new AlertDialog.Builder(this.activity).setTitle(this.activity.getResources().getString(R.string.recipes_download_failed_internet_dialog_title)).setMessage(this.activity.getResources().getString(R.string.recipes_download_failed_internet_dialog_message));

            listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                }
            };
        }
        else if (result == RESULT_ERROR)
        {
            builder = new AlertDialog.Builder(this.activity).setTitle(this.activity.getResources().getString(R.string.recipes_download_failed_error_dialog_title)).setMessage(this.activity.getResources().getString(R.string.recipes_download_failed_error_dialog_message));

            // Same recipe-fragment handling as the success listener, so a change to one should be
            // made in the other too.
            listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    /* make the active recipe visible if we have one */
                    if (activity.activeRecipeId != 99999)
                    {
                        Fragment recipeFragment = new RecipeFragment();
                        Bundle args = new Bundle();
                        args.putInt("recArg", activity.activeRecipeId);
                        recipeFragment.setArguments(args);

                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                        ft.replace(R.id.fragmentCategories, recipeFragment);
                        ft.addToBackStack("recipe");
                        ft.commit();

                        try
                        {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                        catch (Exception ex)
                        {
                            Logger.log("Exception error: Popping backstack: " + ex);
                        }
                    }
                }
            };
        }
        else
        {
            // An unrecognised code returns with no alert, after the progress dialog has already
            // been dismissed.
            return;
        }

        builder.setPositiveButton(android.R.string.ok, listener).show();
        return;
    }

    /**
     * Decodes the values published by downloadRecipes: a value above progressOffset sets the
     * maximum, and any other value sets the current count.
     */
    protected void updateProgress(Integer... values)
    {
        super.onProgressUpdate(values);
        Logger.log("called onProgressUpdate");

        if (values[0] > RestoreRecipesTask.progressOffset)
        {
            this.progressDialog.setMax(values[0] - RestoreRecipesTask.progressOffset);
        }
        else
        {
            this.progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        return downloadRecipes(params);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        showResultDialog(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Logger.log("called preexecute 1");

        RecipeUtils.lockOrientation(this.activity, true);

        String dialogTitle;
        String dialogMessage;
        if (this.purchase)
        {
            dialogTitle = this.activity.getString(R.string.purchase) + " " + this.activity.getString(R.string.recipe_restored_purchased_dialog_title_postfix);
        }
        else
        {
            dialogTitle = this.activity.getString(R.string.recipe_restoring_purchasing_dialog_title);
        }
        dialogMessage = this.activity.getString(R.string.recipe_restoring_purchasing_dialog_message);
        Logger.log("called preexecute 2: " + dialogTitle);

        this.progressDialog = new ProgressDialog(this.activity);
        Logger.log("called preexecute 3");
        // Not cancelable, so the dialog stays up until showResultDialog dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setTitle(dialogTitle);
        this.progressDialog.setMessage(dialogMessage);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(false);
        // The maximum stays 0 until the first published value sets the record count. A null number
        // format hides the numeric count text, so only the bar shows.
        this.progressDialog.setMax(0);
        this.progressDialog.setProgressNumberFormat(null);

        // Keep-screen-on, like the orientation lock above, is cleared again in showResultDialog.
        this.activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        updateProgress(values);
    }
}
