/*
 * Lets the user search recipes by name and open a result. onCreateView inflates and colours the
 * layout, hides the result grid and wires the search box, so that typing two characters or more,
 * or submitting, calls performSearch. performSearch asks RecipeUtils.searchRecipes for matches and
 * either fills the grid through SearchResultAdapter or shows a "nothing found" message. Tapping a
 * result tile puts a RecipeFragment carrying the recipe id in the searchcont container and adds
 * the step to the back stack. The rootView and activity fields set in onCreateView are shared by
 * performSearch, onPause, onResume and the tile listeners, so all of these need onCreateView to
 * have run first.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.util.List;

import app.recipes.RecipeUtils;
import app.recipes2.Logger;
import app.recipes2.Recipe;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class SearchFragment extends Fragment{

    /**
     * Inflated layout kept from onCreateView; performSearch, onPause and onResume look their views
     * up through it.
     */
    View rootView;

    /**
     * Host activity, set in onCreateView; tile clicks read and write its lastBackPressTime.
     */
    MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        // The cast needs getActivity() to return a MainActivity; any other type throws ClassCastException.
        // The field is kept for the click listeners and the debounce time.
        activity = (MainActivity) getActivity();
        // Hides the home icon when an action bar exists; a NullPointerException from the second
        // getSupportActionBar call is logged instead of ending view creation.
        if(activity.getSupportActionBar() != null){
                try {
                    activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
                }catch (NullPointerException e) {
                    Logger.log("Exception error" + e);
                }

        }

        // Re-colour with the colour settings
        RecipeUtils.setViewBackground(rootView);

        activity.setBackButtonVisible(true);

        // Set the back button counter
        activity.backPressCount = 7;

        TextView searchText = (TextView) rootView.findViewById(R.id.searchText);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        searchText.setText("Please type part of a recipe name above and tap 'search'.");
        searchText.setTextColor(RecipeUtils.idB);
        searchText.setBackgroundColor(RecipeUtils.idC);

        GridView recListView = (GridView) rootView.findViewById(R.id.searchGridview);
        recListView.setPadding(20, 20, 20, 20);
        recListView.setBackgroundColor(RecipeUtils.idC);
        // The grid stays hidden until performSearch finds at least one recipe, so only the prompt
        // text shows at first.
        recListView.setVisibility(View.INVISIBLE);

        androidx.appcompat.widget.SearchView s = (androidx.appcompat.widget.SearchView) rootView.findViewById(R.id.search);
        s.setBackgroundColor(getResources().getColor(android.R.color.white));
        s.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String t) {
                Logger.log("Search query text changed");
                // Searches as the user types, but only from two characters up: "c" does nothing,
                // while "ch" runs performSearch. Returning true marks the change as handled.
                if(t.length() > 1){
                    performSearch(t);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String t) {
                Logger.log("Search submitted");
                // A submit searches whatever is typed, even a single character. Returning false
                // lets the SearchView also carry out its default submit action.
                performSearch(t);
                return false;
            }
        });
        // Opens the search field straight away instead of showing it collapsed.
        s.onActionViewExpanded();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up/Home item is handled as a back press and consumed; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks the grid up again from rootView, so it must run after onCreateView. On an empty result
     * list the message changes and the grid is hidden; its previous adapter stays set but is not
     * seen.
     */
    void performSearch(String t) {

        GridView recListView = (GridView) rootView.findViewById(R.id.searchGridview);

        List<Recipe> searchResults = RecipeUtils.searchRecipes(getContext(), t);
        if (!searchResults.isEmpty()) {
            recListView.setVisibility(View.VISIBLE);
            // A new SearchResultAdapter is built for each search that finds something, so the grid
            // shows only the latest query's recipes.
            recListView.setAdapter(new SearchResultAdapter(getActivity(), RecipeUtils.searchRecipes(getContext(),t)));
            ((TextView) rootView.findViewById(R.id.searchText)).setText("Search results for '" + t + "'");
        } else {
            ((TextView) rootView.findViewById(R.id.searchText)).setText("Nothing found, please edit your search.");
            recListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes the soft keyboard for the window that holds the given view; HIDE_NOT_ALWAYS leaves it
     * open if it was forced open.
     */
    void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Adapter for the result grid: each recipe becomes a tile with a photo button and an
     * upper-case title, and a tap on the tile opens that recipe.
     */
    private class SearchResultAdapter extends ArrayAdapter<Recipe> {
        private Context context;

        SearchResultAdapter(Context context, List<Recipe> values) {
            super(context, R.layout.menu_button, values);
            this.context = context;
        }

        /**
         * Each position is its own view type, so the grid only hands getView a recycled view that
         * was built for that same position and its layout never has to change; getViewTypeCount
         * returns getCount to match.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View rowView;
            final LayoutInflater inflater = LayoutInflater.from(this.context);
            final ResultViewHolder resultHolder;

            // A fresh row gets its layout, a holder storing its two views as the tag, and a hidden
            // title; a recycled row reuses the holder from its tag.
            if (convertView == null) {
                rowView = inflater.inflate(getItem(position).getPrepTime() == "CATEGORY" ? R.layout.menu_button : R.layout.menu_button_recipe, parent, false);
                resultHolder = new ResultViewHolder();
                resultHolder.titleView = (TextView) rowView.findViewById(R.id.menuButtonTextView);
                resultHolder.imageButton = (ImageButton) rowView.findViewById(R.id.menuButtonImageButton);
                resultHolder.titleView.setVisibility(View.INVISIBLE);
                rowView.setTag(resultHolder);
            } else {
                resultHolder = (ResultViewHolder) convertView.getTag();
                rowView = convertView;
            }

            if (resultHolder != null && getItem(position) != null) {
                // The title is hidden again here, so it only shows when a photo file is found
                // below.
                resultHolder.titleView.setVisibility(View.INVISIBLE);

                // set the text colour
                resultHolder.titleView.setTextColor(RecipeUtils.idG);

                // Recipe photo path
                String recipephoto = this.context.getFilesDir() + "/photos/recipes/" + getItem(position).getId() + ".jpg";
                if (getItem(position).getPrepTime() == "CATEGORY") {
                    // Category photo path
                    recipephoto = this.context.getFilesDir() + "/photos/categories/" + getItem(position).getId() + ".jpg";
                }

                // The path is built from the id, e.g. id 42 gives <files
                // dir>/photos/recipes/42.jpg, or <files dir>/photos/categories/42.jpg for a
                // category item.
                File imgFile = new File(recipephoto);

                // With no photo file, no image is loaded and the title stays hidden.
                if (imgFile.exists()) {

                    // Glide loads the file scaled to 500 by 500 and centre-cropped, shows blank_th
                    // until it is ready, and caches the resized result on disk.
                    com.bumptech.glide.Glide.with(this.context).load(imgFile).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                            .override(500, 500).centerCrop().placeholder(R.drawable.blank_th).into(resultHolder.imageButton);

                    resultHolder.titleView.setText(getItem(position).getName().toUpperCase());
                    resultHolder.titleView.setVisibility(View.VISIBLE);
                }
                // A new listener is set on each getView call and replaces the previous one; it
                // reads getItem(position) at tap time.
                resultHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps within 500 ms of the last recorded time are ignored, so a double
                        // tap opens one recipe. With the time at 10,000 ms, a tap at 10,300
                        // returns because 300 < 500, while one at 10,600 goes on.
                        if (SystemClock.elapsedRealtime() - activity.lastBackPressTime < 500) {
                            return;
                        }
                        hideKeyboard(v);
                        // The time is recorded before the transaction, so any tap that arrives in
                        // the next 500 ms is dropped.
                        activity.lastBackPressTime = SystemClock.elapsedRealtime();

                        // Bundle up the arguments to transport to the next fragment..
                        Bundle bundle = new Bundle();
                        // RecipeFragment receives the recipe id under the key recArg.
                        bundle.putInt("recArg", getItem(position).getId());

                        Fragment fragment = new RecipeFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // The recipe screen takes the place of whatever is in searchcont; the back
                        // stack entry named search lets a back press bring the search screen back.
                        ft.replace(R.id.searchcont, fragment);
                        ft.addToBackStack("search");
                        ft.commit();
                    }

                });

            }

            return rowView;
        }

        @Override
        public int getViewTypeCount() {
            // Matches getItemViewType with one type per item, e.g. 12 results give 12 view types.
            return getCount();
        }

        /**
         * Holds a row's title and image button so that recycled rows skip findViewById.
         */
        private class ResultViewHolder {
            TextView titleView;
            ImageButton imageButton;
        }
    }

    @Override
    public void onPause() {
        Logger.log("Search paused");
        // Hides the search box while paused; onResume shows it again. Both assume onCreateView has
        // already set rootView.
        androidx.appcompat.widget.SearchView s = (androidx.appcompat.widget.SearchView) rootView.findViewById(R.id.search);
        s.setVisibility(View.INVISIBLE);
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("Search resumed");
        androidx.appcompat.widget.SearchView s = (androidx.appcompat.widget.SearchView) rootView.findViewById(R.id.search);
        s.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On this screen the related recipes action is hidden and the search action is shown;
        // either item may be absent from the menu, hence the null checks.
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.search_action);
        if (item != null) {
            item.setVisible(true);
        }
    }
}
