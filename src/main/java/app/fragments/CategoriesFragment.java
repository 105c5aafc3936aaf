/*
 * Shows the top-level category grid and opens a chosen category. onCreateView fills a GridView
 * with RecipeUtils.getCategories(context, 0) through CategoryGridAdapter. The adapter loads each
 * category photo from app storage with Glide and, on a tap, replaces the fragmentCategories
 * container with a CategoryFragment that gets the id under "catArg". The search action clears the
 * back stack and adds a SearchFragment over maincont. Both paths use MainActivity fields, so the
 * host must be a MainActivity.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import app.recipes.RecipeUtils;
import app.recipes2.Category;

import uk.co.jalririo.curryguy.R;
import uk.jalririo.recipeapp.activities.MainActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CategoriesFragment extends Fragment {

    MainActivity activity;

    View rootView;

    public CategoriesFragment(){
        //blank
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.relrecmenu, menu);
        // Assumes relrecmenu has at least two items with icons. Both are tinted with
        // RecipeUtils.idB, and SRC_ATOP draws the colour only over the icon's own pixels.
        Drawable s= menu.getItem(0).getIcon();
        s.setColorFilter(RecipeUtils.idB,PorterDuff.Mode.SRC_ATOP);
        s= menu.getItem(1).getIcon();
        s.setColorFilter(RecipeUtils.idB,PorterDuff.Mode.SRC_ATOP);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        activity =  (MainActivity) getActivity();
        setHasOptionsMenu(true);

        // The counter is set to 0 on this root grid; CategoryFragment sets 1 and
        // FavouritesFragment sets 6.
        activity.backPressCount=0;

        GridView mainMenu = (GridView) rootView.findViewById(R.id.categoriesGridview);

         mainMenu.setPadding(20, 40, 20, 20);
         mainMenu.setBackgroundColor(RecipeUtils.idC);
         mainMenu.setAdapter(new CategoryGridAdapter(getActivity(),RecipeUtils.getCategories(getContext(),0)));

        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible() && isVisibleToUser) {
        getActivity().getSupportFragmentManager().getBackStackEntryCount();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) button acts like the system back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.search_action:
                openSearch();
               break;

        }
        return super.onOptionsItemSelected(item);
    }
    void openSearch(){
        activity.backPressed=false;
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // popBackStack is asynchronous and only queues a pop, so the count stays the same through
        // the loop. One pop is queued per entry, which empties the stack before the search screen
        // is added.
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        Fragment cf = new SearchFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // The search screen is added, not replaced, so it sits over maincont, and its "search"
        // back-stack entry removes it on back.
        transaction.add(R.id.maincont,cf);
        transaction.addToBackStack("search");
        transaction.commit();

    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.related_recipes_action);
        if (item != null)
            item.setVisible(false);
    }
    private static class CategoryGridHolder{
        TextView label;
        ImageButton button;
        }
    private class CategoryGridAdapter extends ArrayAdapter {

        private Context context;

        CategoryGridAdapter(Context context, List objects) {
            super(context, R.layout.menu_button, objects);
            this.context = context;
        }
        /**
         * Every position is its own view type, so the grid never hands one cell's view to another
         * position. Each cell keeps its own holder and image.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public int getViewTypeCount() {
            // Math.max keeps the count at 1 or more, because a grid rejects an adapter with zero
            // view types when the category list is empty.
            return Math.max(1, getCount());
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            CategoryGridHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.menu_button, parent, false);
                holder = new CategoryGridHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menuButtonTextView);
                holder.button = (ImageButton) convertView.findViewById(R.id.menuButtonImageButton);
                // The label stays hidden until its image has loaded, so cells without a photo show
                // no name.
                holder.label.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (CategoryGridHolder) convertView.getTag();
            }
            if (holder != null && getItem(position)!=null) {
               holder.label.setVisibility(View.INVISIBLE);
                // The photo path is built from the category id: id 7 gives
                // <filesDir>/photos/categories/7.jpg. Without that file, no image or label is
                // shown, but the cell still gets its click handler.
                File f = new File(context.getFilesDir() + "/photos/categories" + "/" + ((Category) getItem(position)).getId() + ".jpg");
            if (f.exists()) {
                final CategoryGridHolder gridHolder=holder;

                // A custom target is used instead of loading straight into the button, so the name
                // is shown only once the bitmap is ready. The target keeps a final copy of the
                // holder because it runs after getView returns.
                com.bumptech.glide.request.target.SimpleTarget target = new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public void onResourceReady(final Object resource, final com.bumptech.glide.request.animation.GlideAnimation transition) {
                        showThumbnail((Bitmap)resource, transition);
                        }
                    public void showThumbnail(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation transition) {
                        gridHolder.button.setImageBitmap(bitmap);
                        gridHolder.label.setTextColor(RecipeUtils.idG);
                        gridHolder.label.setText(((Category) CategoryGridAdapter.this.getItem(position)).getName().toUpperCase());
                        gridHolder.label.setVisibility(View.VISIBLE);
                        }
                    };

                // Glide scales the file to a 500 by 500 centre crop, caches the resized result on
                // disk and shows blank_th until it is ready.
                com.bumptech.glide.Glide.with(context)
                        .load(f)
                        .asBitmap()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT)
                        .override(500,500)
                        .centerCrop()
                        .placeholder(R.drawable.blank_th)
                        .into(target);
                }
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps within 500 ms of the last accepted one are dropped. For example, an
                        // accepted tap at 10000 ms sets the stamp, and a second tap at 10300 ms
                        // returns early. The stamp lives on the activity, so it spans every grid
                        // that checks it.
                        if((SystemClock.elapsedRealtime() - activity.lastBackPressTime) < 500L){
                            return ;
                            }else{
                            activity.lastBackPressTime =SystemClock.elapsedRealtime();
                            }
                        int catid=((Category)getItem(position)).getId();
                        Bundle bundle = new Bundle();
                        bundle.putInt("catArg", catid);
                        RecipeUtils.getCategoryItems(context,catid);
                        Fragment cf = new CategoryFragment();
                        cf.setArguments(bundle);
                        // The adapter's context must be an androidx.appcompat.app.AppCompatActivity, or this
                        // cast throws. onCreateView passes getActivity() for it.
                        FragmentTransaction transaction = ((androidx.appcompat.app.AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slideinright, R.anim.slideoutleft, R.anim.slideinleft, R.anim.slideoutright);
                        // Replacing the fragmentCategories container under the "categories"
                        // back-stack name lets back return to this grid, using the reverse slide
                        // animations.
                        transaction.replace(R.id.fragmentCategories,cf);
                        transaction.addToBackStack("categories");
                        transaction.commit();
                        }
                    });
                }
                return convertView;
                }
            }
    }
