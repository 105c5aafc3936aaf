/*
 * Shows a recipe's steps as one card each in a snapping RecyclerView, vertical in portrait and
 * horizontal in landscape, and dims every visible card except the one the user taps or the one
 * that settles first fully in view. onCreate loads the recipe and its steps, then starts
 * LoadStepsTask. On a pool thread, that task checks whether any step has a photo file. On the main
 * thread, it builds the toolbar, picks the photo or auto-fit card layout and attaches the adapter.
 * Each holder's overlay alpha and its animating flag are the shared state that highlightHolder,
 * fadeInHolder and fadeOutHolder read and change. The options menu adds an ingredients fragment on
 * top of the activity.
 */
package uk.jalririo.recipeapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import io.apptik.multiview.layoutmanagers.SnapperLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.fragments.IngredientsFragment;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.objects.AutoResizeTextView;

import app.recipes.RecipeUtils;
import app.recipes2.Logger;
import app.recipes2.Recipe;
import app.recipes2.RecipeStep;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class StepByStepActivity extends AppCompatActivity {
    SnapperLinearLayoutManager layoutManager;
    /**
     * Raw list of RecipeStep filled in onCreate; setupLayout passes this same list to the adapter.
     */
    public List steps;
    public int screenWidth;
    Recipe recipe;
    public  boolean isPortrait = true;
    public int screenHeight;
    int cachedWidth;
    RecyclerView recyclerView;
    int cachedHeight;
    /**
     * Filled only while the adapter's needsInitialHighlight is true, and that flag is cleared in
     * the same call, so the list holds at most the first holder bound.
     */
    List  viewHolders = new ArrayList<>();

    /**
     * Starts far above any real size, so the first text-only step always sets the baseline; after
     * that the value only shrinks. The values are pixels, as returned by getTextSize.
     */
    private float minTextSize = 9999;

    /**
     * Animates the overlay's real alpha to fully dark over 500 ms. It is skipped while the holder
     * is fading out, so that fade is not cut short.
     */
    private void fadeInHolder(final StepViewHolder h) {

        if (!h.animating){
            h.darkenOverlay.animate().alpha(1f).setDuration(500);
        }

    }


    /**
     * Fades out this holder's overlay only if it is not already clear and not mid-animation; the
     * flag set here is cleared by the fade-out's end listener. A null holder throws here, and the
     * scroll listener catches that.
     */
    private void highlightHolder(final StepViewHolder h) {

        if (!h.animating) {
            if (h.darkenOverlay.getAlpha() > 0) {
                fadeOutHolder(h);
                h.animating = true;
            }
        }

        // darken every other visible step again
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Every child is a StepViewHolder because the adapter creates no other holder type.
            StepViewHolder holder = (StepViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));

            // Holders are told apart by step order, not by identity.
            if (holder.stepOrder != h.stepOrder){
                if (holder.darkenOverlay.getAlpha() < 1) {
                    fadeInHolder(holder);
                }
            }
        }
    }

    private void fadeOutHolder(final StepViewHolder h) {
        // AlphaAnimation only changes how the view is drawn, not getAlpha(). Starting from the
        // current alpha avoids a visible jump, and the end listener must then set the real alpha
        // to 0, or the overlay would snap back to dark.
        Animation animation = new AlphaAnimation(h.darkenOverlay.getAlpha(), 0);
        animation.setInterpolator( new AccelerateInterpolator());
        animation.setDuration(400);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                h.darkenOverlay.setAlpha(0f);
                // Clearing the flag lets fadeInHolder and highlightHolder act on this holder
                // again.
                h.animating = false;
            }
        });

        h.darkenOverlay.startAnimation(animation);

    }

    /**
     * Holds one step card; every child view is tagged with its holder so a click can recover the
     * holder from the view.
     */
    class StepViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        ImageButton button;
        ImageView darkenOverlay;
        ImageView gradientView;
        ImageView arrowView;
        TextView stepCountView;
        int stepOrder;
        boolean animating = false;

        void bindStep(RecipeStep step) {
            // Same path that checkImagesInBackground tests, for example files/photos/steps/12.jpg
            // for step id 12.
            File file = new File(getFilesDir() + "/photos/steps/" + step.getId() + ".jpg");
            boolean hasImage = file.exists();
            // The holder is never returned to the pool, so its overlay alpha and text size stay
            // with this step.
            setIsRecyclable(false);
            // highlightHolder compares this value to tell the active card from the others.
            stepOrder = step.getTheOrder();

            textView.setText(step.getStepText());
            // odd and even steps use alternating colours
            if ((step.getTheOrder() & 1) != 0) {
                stepCountView.setTextColor(RecipeUtils.oddTextColor);
                arrowView.setColorFilter(RecipeUtils.evenStepColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                stepCountView.setTextColor(RecipeUtils.evenTextColor);
                arrowView.setColorFilter(RecipeUtils.oddStepColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            stepCountView.setText(String.valueOf(step.getTheOrder()));

            if (hasImage) {
                // Glide decodes the photo at 720x480, centre-crops it into the button, caches that
                // resized result on disk and shows blank_th while loading.
                com.bumptech.glide.Glide
                        .with(getApplicationContext())
                        .load(file)
                        .asBitmap()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                        .override(720, 480)
                        .centerCrop()
                        .placeholder(R.drawable.blank_th)
                        .into(button);

                // With a photo, the gradient strip behind the text takes the step's own colour.
                if ((step.getTheOrder() & 1) != 0) {
                    gradientView.setColorFilter(RecipeUtils.oddStepColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                    textView.setTextColor(RecipeUtils.oddTextColor);
                } else {
                    gradientView.setColorFilter(RecipeUtils.evenStepColor, android.graphics.PorterDuff.Mode.MULTIPLY);
                    textView.setTextColor(RecipeUtils.evenTextColor);
                }

            }
            else {

                if ((step.getTheOrder() & 1) != 0) {
                    button.setBackgroundColor(RecipeUtils.oddStepColor);
                    textView.setTextColor(RecipeUtils.oddTextColor);
                }else{
                    button.setBackgroundColor(RecipeUtils.evenStepColor);
                    textView.setTextColor(RecipeUtils.evenTextColor);
                }

                // Without a photo, the card shows a plain coloured button with centred, unshadowed
                // text and no gradient.
                gradientView.setImageBitmap(null);
                textView.setShadowLayer(0,0,0,0);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(textView.getPaddingLeft(),textView.getPaddingTop(),textView.getPaddingRight(),textView.getPaddingBottom());

                // keep all text-only steps at the smallest size seen so far
                if (textView.getTextSize() < minTextSize){
                    minTextSize = textView.getTextSize();
                }
                // Only done when the inflated layout supplies an AutoResizeTextView; setting both
                // min and max to one value fixes the size.
                if (textView instanceof AutoResizeTextView){
                    ((AutoResizeTextView)textView).setMinTextSize(minTextSize);
                    ((AutoResizeTextView)textView).setMaxTextSize(minTextSize);
                    ((AutoResizeTextView)textView).resizeText();
                }



            }

            // The click listener is attached on every bind, whether or not the step has a photo.
            button.setOnClickListener(this);

        }
        StepViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.sbsTextView);
            stepCountView = (TextView) itemView.findViewById(R.id.stepCountTextView);
            button = (ImageButton) itemView.findViewById(R.id.sbsImageButton);
            darkenOverlay = (ImageView) itemView.findViewById(R.id.sbsDarkenOverlay);
            gradientView = (ImageView) itemView.findViewById(R.id.sbsGrad);
            arrowView = (ImageView) itemView.findViewById(R.id.arrowImageView);

            // Tags let onClick reach the holder from whichever view was clicked.
            textView.setTag(this);
            stepCountView.setTag(this);
            button.setTag(this);
            darkenOverlay.setTag(this);
            gradientView.setTag(this);
            arrowView.setTag(this);

        }
        @Override
        public void onClick(View v) {
            // Brings the tapped card into view through the snapping layout manager, then
            // highlights the holder taken from the clicked view's tag.
            layoutManager.scrollToPosition(getLayoutPosition());
            StepViewHolder holder = (StepViewHolder) v.getTag();
            highlightHolder(holder);
        }
    }

    /**
     * Binds each RecipeStep to a card and triggers the highlight of the first card bound.
     */
    class StepsAdapter extends RecyclerView.Adapter {

        private final List steps;
        private int layoutResId;
        @Override
        public int getItemCount() {
            return steps.size();
        }
        // every position gets its own view type
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            StepViewHolder holderObj = (StepViewHolder) viewHolder;
            bindHolder(holderObj, i);
        }

        /**
         * True until the first bind, so the initial highlight happens once.
         */
        private boolean needsInitialHighlight = true;

        public void bindHolder(StepViewHolder holder, int position) {
            RecipeStep eachStep = (RecipeStep)steps.get(position);
            holder.bindStep(eachStep);
            if (needsInitialHighlight) viewHolders.add(holder);

            if (needsInitialHighlight){

                // Highlights the first holder bound. If that fails, the flag is still cleared, so
                // the attempt is made only once and only logged.
                try {
                    StepViewHolder h = (StepViewHolder) viewHolders.get(0);
                    highlightHolder(h);
                    needsInitialHighlight = false;
                }catch(Exception e){
                    Logger.log("Exception error: getting holder failed: " + e);
                    needsInitialHighlight = false;
                }
            }
        }

        @Override
        public StepViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The RecyclerView attaches the view itself, so attachToRoot is false.
            View view = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(layoutResId, viewGroup, false);
            return new StepViewHolder(view);
        }

        StepsAdapter(int layoutResId, List steps) {
            this.steps = steps;
            this.layoutResId = layoutResId;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_step_by_step);

        Intent i = getIntent();
        Bundle args = i.getExtras();

        // The launching intent must carry extras with "recArg", the recipe id; without extras,
        // getInt is called on null.
        recipe = RecipeUtils.getRecipe(this, args.getInt("recArg"));

        // This list feeds the adapter; the background task loads the steps again only to look for
        // photos.
        steps = RecipeUtils.getStepsForRecipe(this, recipe.getId());
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.sbsProgressBar);
        ImageView darkenView = (ImageView) findViewById(R.id.sbsDarkenImageView);
        RecipeUtils.setActivityBackground(this);

        LoadStepsTask loadStepsTask = new LoadStepsTask(this, recipe.getId(), progressBar, darkenView);
        // Runs on the shared thread pool rather than the serial executor.
        loadStepsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
    }

    /**
     * Raw AsyncTask whose doInBackground and onPostExecute hand off to typed helpers.
     */
    class LoadStepsTask extends AsyncTask {
        private Context context;
        private int recipeId;
        private ProgressBar progressBar;
        private ImageView darkenView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Orientation stays locked from here until setupLayout unlocks it, while the spinner
            // and dark cover are shown.
            RecipeUtils.lockOrientation((AppCompatActivity)context, true);
            progressBar.getIndeterminateDrawable().setColorFilter(RecipeUtils.progressColor, PorterDuff.Mode.MULTIPLY);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            darkenView.setVisibility(ProgressBar.VISIBLE);
        }
        // 0 when at least one step has a photo, 1 when none has
        protected Integer checkImagesInBackground(Integer... params) {
            List steps = RecipeUtils.getStepsForRecipe(context, recipeId);
            int returnCode = 1;

            for (Iterator iterator = steps.iterator(); iterator.hasNext(); ) {
                RecipeStep step = (RecipeStep)iterator.next();

                File file = new File(context.getFilesDir() + "/photos/steps/" + step.getId() + ".jpg");
                if (file.exists()) {
                    returnCode = 0;
                    break;
                }
            }

            return returnCode;
        }

        protected void setupLayout(Integer returnCode) {
            super.onPostExecute(returnCode);

            // Colouring the status bar needs API 21 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(RecipeUtils.primaryColor);
            }

            Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar_actionbar2);
            TextView toolbar2Title = (TextView) findViewById(R.id.toolbar2Title);
            setSupportActionBar(toolbar2);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                toolbar2Title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                toolbar2Title.setText(recipe.getName());
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(RecipeUtils.primaryColor));
            }

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Real metrics give the full display size, including system bars.
            display.getRealMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            cachedWidth = screenWidth;
            cachedHeight = screenHeight;

            // text-only steps use the auto-fitting layout
            int layout = 0;
            // One layout serves every card. If even one step has a photo, all cards use the photo
            // layout, and photo-less cards there get a coloured button in bindStep.
            if (returnCode == 0) layout = R.layout.stepbystep_button; else layout = R.layout.stepbystep_button_autofit;

            final StepsAdapter adapter = new StepsAdapter(layout, steps);
            recyclerView = (RecyclerView) findViewById(R.id.stepByStepRecyclerView);
            recyclerView.setHasFixedSize(true);

            layoutManager = new SnapperLinearLayoutManager(context);


            // The scroll direction is chosen once, from the orientation at load time.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                isPortrait = true;

            }else {
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                isPortrait = false;
            }

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // When scrolling settles, the first fully visible card is highlighted. If no
                    // card is fully visible, the position is -1, the holder lookup returns null
                    // and the exception is caught and logged.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        try {
                            StepViewHolder h = (StepViewHolder) StepByStepActivity.this.recyclerView.findViewHolderForLayoutPosition(layoutManager.findFirstCompletelyVisibleItemPosition());
                            highlightHolder(h);
                        }catch (Exception e){
                            Logger.log("Exception error: Holder doesn't exist: " + e);
                        }

                    }
                }
            });

            // Per getItemViewType, type 1 is the card at position 1; its pool size is set to zero.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
            recyclerView.setAdapter(adapter);

            // Loading is done, so the spinner and dark cover are hidden before the orientation
            // lock is released.
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            darkenView.setVisibility(ProgressBar.INVISIBLE);

            RecipeUtils.lockOrientation((AppCompatActivity)context, false);
        }

        LoadStepsTask(Context context, int recipeId, ProgressBar progressBar, ImageView darkenView) {
            this.context = context;
            this.recipeId = recipeId;
            this.progressBar = progressBar;
            this.darkenView = darkenView;
        }
        @Override
        protected Object doInBackground(Object[] params) {
            return checkImagesInBackground((Integer[])params);
        }
        @Override
        protected void onPostExecute(Object returnCode) {
            setupLayout((Integer)returnCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stepbystepmenu, menu);
        return super.onCreateOptionsMenu(menu);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the ingredients item is handled here; other items go to the default handling.
        switch (item.getItemId()) {
            case R.id.ingredients_action:
                launchRecipeFragment();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Adds an IngredientsFragment for this recipe over the activity's root container, fading in
     * and out. The back-stack entry makes back remove the fragment instead of closing the
     * activity.
     */
    private void launchRecipeFragment() {
        Bundle args = new Bundle();
        args.putInt("recArg", recipe.getId());
        Fragment newFragment = new IngredientsFragment();
        newFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.add(R.id.stepByStepActivity, newFragment);
        transaction.addToBackStack("stepByStepActivity");
        transaction.commit();
    }
}
