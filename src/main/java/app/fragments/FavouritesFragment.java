/*
 * Shows the favourites screen. It is built like CategoryFragment but uses the fixed category id
 * 999999 for both the introduction and the grid items. FavouritesMenuAdapter draws each item's
 * photo and name, and each accepted tap opens a RecipeFragment in the fragmentCategories
 * container. Whenever the fragment is told it is visible while already on screen, it detaches and
 * reattaches itself, so onCreateView runs again and the grid is rebuilt from RecipeUtils.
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
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.io.File;
import java.util.List;

import app.recipes.RecipeUtils;
import app.recipes2.Category;
import app.recipes2.Recipe;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FavouritesFragment extends Fragment {

    MainActivity activity;
    View rootView;
    public FavouritesFragment(){
        //blank
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_category_fav, container, false);
        activity =  (MainActivity) getActivity();

        RecipeUtils.setViewBackground(rootView);

        activity.backPressCount=6;

        // The same fixed id feeds the header category and the item list below. If getCategory
        // returns null for it, the getDescription call throws.
        final Category category =RecipeUtils.getCategory(getContext(),999999);


        final ExpandableTextView expandText =(ExpandableTextView) rootView.findViewById(R.id.expand_text_view);
        TextView expandableText=(TextView) rootView.findViewById(R.id.expandable_text);

        // The header text and the expand listener work as in CategoryFragment: prompt, blank line,
        // description, with the prompt swapped while expanded.
        String txt=getResources().getString(R.string.read_introduction_text)+"\n\n"+category.getDescription();
        expandableText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        expandText.setText(txt);


        expandableText.setTextColor(RecipeUtils.idB);

        expandText.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(TextView textView, boolean isExpanded) {

                String txt ="";
                txt=getResources().getString(R.string.read_introduction_text)+"\n\n"+category.getDescription();

                if(isExpanded){
                    txt=getResources().getString(R.string.hide_introduction_text)+"\n\n"+category.getDescription();
                    }
                expandText.setText(txt);

                }
            });


        GridView mainMenu = (GridView) rootView.findViewById(R.id.categoryGridview);

        mainMenu.setPadding(20, 20, 20, 20);
        mainMenu.setBackgroundColor(RecipeUtils.idC);

        // Binding only a non-empty list keeps the view-type count at 1 or more. With no items, the
        // grid has no adapter.
        if(!RecipeUtils.getCategoryItems(getContext(),999999).isEmpty() ){
            mainMenu.setAdapter(new FavouritesMenuAdapter(getActivity(),RecipeUtils.getCategoryItems(getContext(),999999)));
             }

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    // commitNow runs each transaction at once, so the old view is destroyed before the attach
    // recreates it. isVisible() limits this to a fragment whose view is already showing.
    if (isVisible()) { // detach and re-attach so the favourites list is rebuilt
        FragmentManager fragMan = getActivity().getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        fragTransaction.detach(this).commitNow();
        fragTransaction = fragMan.beginTransaction().attach(this);
        fragTransaction.commitNow();
             }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the related-recipes action and turns the search action visible, whichever of the
        // two the menu contains.
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null)
            item.setVisible(false);
    item = menu.findItem(R.id.search_action);
    if (item != null)
        item.setVisible(true);
        }
    private static class FavouritesMenuHolder{
        TextView label;
        ImageButton button;
        }
    private class FavouritesMenuAdapter extends ArrayAdapter {

        private Context context;

        FavouritesMenuAdapter(Context context, List objects) {
            super(context, R.layout.menu_button, objects);
            this.context = context;
        }
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            // There is no Math.max here; this count is 1 or more only because onCreateView binds a
            // non-empty list.
            return getCount();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            FavouritesMenuHolder holder;
            if (convertView == null) {
                // The layout follows the "CATEGORY" prep-time marker as in CategoryFragment and is
                // chosen once per position, since every position has its own view type.
                if(((Recipe) getItem(position)).getPrepTime()=="CATEGORY"){
                    convertView = layoutInflater.inflate(R.layout.menu_button, parent, false);
                    }else{
                    convertView = layoutInflater.inflate(R.layout.menu_button_recipe, parent, false);
                    }

                holder = new FavouritesMenuHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menuButtonTextView);
                holder.button = (ImageButton) convertView.findViewById(R.id.menuButtonImageButton);
                holder.label.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (FavouritesMenuHolder) convertView.getTag();
            }
            if (holder != null && getItem(position)!=null) {
                holder.label.setVisibility(View.INVISIBLE);

                holder.label.setTextColor(RecipeUtils.idG);
                // The photo path uses the item id under photos/recipes, or under photos/categories
                // for category-marked items. Without the file, the label stays hidden.
                String fp = context.getFilesDir() + "/photos/recipes" + "/" + ((Recipe) getItem(position)).getId() + ".jpg";
                if(((Recipe) getItem(position)).getPrepTime()=="CATEGORY"){
                    fp = context.getFilesDir() + "/photos/categories" + "/" + ((Recipe) getItem(position)).getId() + ".jpg";
                    }
                File imgFile = new File(fp);
                if (imgFile.exists()) {
                    // This is the same Glide request as in CategoryFragment: a 500 by 500 centre
                    // crop, the resized result cached on disk and a blank_th placeholder.
                    com.bumptech.glide.Glide.with(context)
                            .load(imgFile)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                            .override(500,500)
                            .centerCrop()
                            .placeholder(R.drawable.blank_th)
                            .into(holder.button);

                holder.label.setText(((Recipe) getItem(position)).getName().toUpperCase());
                holder.label.setVisibility(View.VISIBLE);
                }
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the 500 ms tap guard on the activity's shared lastBackPressTime, as
                        // in the other grids.
                        if((SystemClock.elapsedRealtime() - activity.lastBackPressTime) < 500L){
                            return ;
                            }else{
                            activity.lastBackPressTime =SystemClock.elapsedRealtime();
                            }

                        Bundle bundle;
                        Fragment cf;
                        FragmentTransaction transaction;
                             // Every item opens a RecipeFragment with its id under "recArg", even
                             // one marked as a category, and the replace has no custom animations.
                             bundle = new Bundle();
                            bundle.putInt("recArg", ((Recipe) getItem(position)).getId());
                            cf = new RecipeFragment();
                            cf.setArguments(bundle);
                            transaction = FavouritesFragment.this.getFragmentManager().beginTransaction();
                            transaction.replace(R.id.fragmentCategories,cf);
                            transaction.addToBackStack("category");
                            // The activity's backPressed flag and current page 0 are set before
                            // commit, so they are in place by the time the queued transaction
                            // runs.
                            activity.backPressed=true;
                            activity.setCurrentPage(0);
                            transaction.commit();

                    }
                    });
                }
                return convertView;
                }
            }
    }
