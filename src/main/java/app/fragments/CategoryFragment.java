/*
 * Shows one category: an expandable introduction built from the category description and a grid of
 * its items, which can be recipes or sub-categories. onCreateView reads the id from the "catArg"
 * argument, loads the Category and its items through RecipeUtils, and binds CategoryMenuAdapter. A
 * tap opens another CategoryFragment for a sub-category, or a RecipeFragment with the id under
 * "recArg". It replaces the fragmentCategories container and pushes a "category" back-stack entry,
 * so categories can nest and back unwinds them one level at a time.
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
import androidx.fragment.app.FragmentTransaction;

public class CategoryFragment extends Fragment {
    MainActivity activity;
    View rootView;

    public CategoryFragment(){
        //blank
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created; a missing "catArg" key reads as 0.
        Bundle bundle = this.getArguments();
        int catid = bundle.getInt("catArg");
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        activity =  (MainActivity) getActivity();

         RecipeUtils.setViewBackground(rootView);

        activity.setBackButtonVisible(true);
        activity.backPressCount=1;

        final Category category =RecipeUtils.getCategory(getContext(),catid);

        final ExpandableTextView expandText =(ExpandableTextView) rootView.findViewById(R.id.expand_text_view);
        TextView expandableText=(TextView) rootView.findViewById(R.id.expandable_text);
        // The header text is the read-introduction prompt, a blank line, then the description. The
        // listener below swaps in the hide prompt while expanded and restores the read prompt when
        // collapsed.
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

         // The adapter is set only for a non-empty list, so getViewTypeCount, which equals the
         // item count, is 1 or more when the grid reads it. An empty category shows just the
         // introduction.
         if(!RecipeUtils.getCategoryItems(getContext(),catid).isEmpty() ){
    mainMenu.setAdapter(new CategoryMenuAdapter(getActivity(),RecipeUtils.getCategoryItems(getContext(),catid)));
             }

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    isVisible();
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
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null)
            item.setVisible(false);
    }
    private static class CategoryMenuHolder{
        TextView label;
        ImageButton button;
        }
    private class CategoryMenuAdapter extends ArrayAdapter {

        private Context context;

        CategoryMenuAdapter(Context context, List objects) {
            super(context, R.layout.menu_button, objects);
            this.context = context;
        }
        /**
         * One view type per position keeps each cell's inflated layout tied to its own item, which
         * matters because category and recipe cells use different layouts.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            return getCount();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            CategoryMenuHolder holder;
            if (convertView == null) {
                // The layout is chosen only on first inflation. Items whose prep time is the
                // "CATEGORY" marker get the category button, and all others get the recipe button.
                // Because each position has its own view type, a recycled view matches its item.
                if(((Recipe) getItem(position)).getPrepTime()=="CATEGORY"){
                    convertView = layoutInflater.inflate(R.layout.menu_button, parent, false);
                    }else{
                    convertView = layoutInflater.inflate(R.layout.menu_button_recipe, parent, false);
                    }

                holder = new CategoryMenuHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menuButtonTextView);
                holder.button = (ImageButton) convertView.findViewById(R.id.menuButtonImageButton);
                holder.label.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (CategoryMenuHolder) convertView.getTag();
            }
            if (holder != null && getItem(position)!=null) {
                // The label is hidden again on every bind and shown only when a photo exists.
                holder.label.setVisibility(View.INVISIBLE);

                holder.label.setTextColor(RecipeUtils.idG);
                // Recipes read their photo from photos/recipes and category entries from
                // photos/categories, both named by id. For example, recipe id 12 gives
                // <filesDir>/photos/recipes/12.jpg.
                String fp = context.getFilesDir() + "/photos/recipes" + "/" + ((Recipe) getItem(position)).getId() + ".jpg";
                if(((Recipe) getItem(position)).getPrepTime()=="CATEGORY"){
                    fp = context.getFilesDir() + "/photos/categories" + "/" + ((Recipe) getItem(position)).getId() + ".jpg";
                    }
                File imgFile = new File(fp);
                if (imgFile.exists()) {
                    // Glide loads straight into the button as a 500 by 500 centre crop, caches the
                    // resized result on disk and shows blank_th as the placeholder. The name is
                    // shown at once instead of waiting for the image.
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
                        // Uses the same 500 ms tap guard as the categories grid, sharing the
                        // activity's lastBackPressTime stamp.
                        if((SystemClock.elapsedRealtime() - activity.lastBackPressTime) < 500L){
                            return ;
                            }else{
                            activity.lastBackPressTime =SystemClock.elapsedRealtime();
                            }

                        Bundle bundle;
                        Fragment cf;
                        FragmentTransaction transaction;
                        // A sub-category gets a new CategoryFragment with its id under "catArg",
                        // which onCreateView reads. A recipe gets a RecipeFragment with its id
                        // under "recArg".
                        if(((Recipe) getItem(position)).getPrepTime()=="CATEGORY"){
                             bundle = new Bundle();
                            bundle.putInt("catArg", ((Recipe) getItem(position)).getId());
                             cf = new CategoryFragment();
                            }else{
                             bundle = new Bundle();
                            bundle.putInt("recArg", ((Recipe) getItem(position)).getId());
                            cf = new RecipeFragment();
                            }
                        cf.setArguments(bundle);
                        // Uses the manager this fragment belongs to, so the new screen replaces
                        // the same fragmentCategories container.
                        transaction = CategoryFragment.this.getFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.slideinright, R.anim.slideoutleft, R.anim.slideinleft, R.anim.slideoutright);
                    transaction.replace(R.id.fragmentCategories,cf);
                        transaction.addToBackStack("category");
                    transaction.commit();
                    }
                    });
                }
                return convertView;
                }
            }
    }
