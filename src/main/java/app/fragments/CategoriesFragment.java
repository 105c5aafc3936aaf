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

import w.c_2;
import w.h_2;
import w.n_2;

public class CategoriesFragment extends c_2 {

    MainActivity activity;

    View rootView;

    public CategoriesFragment(){
        //blank
    }

    @Override
    public void a0(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.relrecmenu, menu);
        // This needs relrecmenu to keep at least two items, both with icons, at positions 0 and 1;
        // a missing icon would throw here. SRC_ATOP keeps each icon's shape and recolours it with
        // colour B.
        Drawable s= menu.getItem(0).getIcon();
        s.setColorFilter(RecipeUtils.idB,PorterDuff.Mode.SRC_ATOP);
        s= menu.getItem(1).getIcon();
        s.setColorFilter(RecipeUtils.idB,PorterDuff.Mode.SRC_ATOP);
        super.a0(menu, inflater);
    }

    @Override
    public View b0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        activity =  (MainActivity) f();
        Z0(true);

        // Each screen writes its own value: 0 here, 1 in CategoryFragment, 6 in
        // FavouritesFragment.
        activity.backPressCount=0;

        GridView mainMenu = (GridView) rootView.findViewById(R.id.categoriesGridview);

         // Padding is in raw pixels, not dp.
         mainMenu.setPadding(20, 40, 20, 20);
         mainMenu.setBackgroundColor(RecipeUtils.idC);
         mainMenu.setAdapter(new CategoryGridAdapter(f(),RecipeUtils.getCategories(n(),0)));

        return rootView;
    }
    @Override
    public void i1(boolean isVisibleToUser) {
        super.i1(isVisibleToUser);

        if (P() && isVisibleToUser) {
        f().k().e();
        }
    }
    /**
     * Home is consumed here. Search opens the search screen and then still falls through to the
     * superclass.
     */
    @Override
    public boolean l0(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                f().onBackPressed();
                return true;

            case R.id.search_action:
                openSearch();
               break;

        }
        return super.l0(item);
    }
    void openSearch(){
        // The flag is cleared before the search screen is shown.
        activity.backPressed=false;
        h_2 fm = f().k();

        for(int i = 0; i < fm.e(); ++i) {
            fm.i();
        }
        c_2 cf = new SearchFragment();
        n_2 transaction = s().a();
        // The same fade in/out pair is passed twice.
        transaction.m(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.c(R.id.maincont,cf);
        transaction.e("search");
        transaction.g();

    }
    @Override
    public void p0(Menu menu) {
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
         * Every position is its own view type, so a recycled view only comes back for the same
         * position. Its label and image button therefore always match that item.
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
            CategoryGridHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.menu_button, parent, false);
                holder = new CategoryGridHolder();
                holder.label = (TextView) convertView.findViewById(R.id.menuButtonTextView);
                holder.button = (ImageButton) convertView.findViewById(R.id.menuButtonImageButton);
                // The label stays hidden until a thumbnail has been delivered.
                holder.label.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (CategoryGridHolder) convertView.getTag();
            }
            if (holder != null && getItem(position)!=null) {
               // It is hidden again on reuse, so old text never shows before the new image
               // arrives.
               holder.label.setVisibility(View.INVISIBLE);
                // Category 12 maps to "<filesDir>/photos/categories/12.jpg". If the file is
                // missing, no image loads and the label stays hidden, but the tap handler is still
                // attached.
                File f = new File(context.getFilesDir() + "/photos/categories" + "/" + ((Category) getItem(position)).getId() + ".jpg");
            if (f.exists()) {
                // Java needs a final copy for the anonymous class, because holder is assigned in
                // two branches.
                final CategoryGridHolder gridHolder=holder;

                h1.g_2 target = new h1.g_2() {
                    @Override
                    public void h(final Object resource, final g1.c_2 transition) {
                        // Image, colour, text and visibility are set together, so the label
                        // appears only with its image.
                        showThumbnail((Bitmap)resource, transition);
                        }
                    public void showThumbnail(Bitmap bitmap, g1.c_2 transition) {
                        gridHolder.button.setImageBitmap(bitmap);
                        gridHolder.label.setTextColor(RecipeUtils.idG);
                        gridHolder.label.setText(((Category) CategoryGridAdapter.this.getItem(position)).getName().toUpperCase());
                        gridHolder.label.setVisibility(View.VISIBLE);
                        }
                    };

                h0.g_2.t(context)
                        .t(f)
                        .L()
                        .j(n0.b_2.RESULT)
                        .s(500,500)
                        .z()
                        .F(R.drawable.blank_th)
                        .o(target);
                }
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps within 500 ms of the last stamp are ignored. The stamp is shared
                        // with the activity's back-press time, e.g. a stamp at 10,000 ms blocks a
                        // tap at 10,300 but lets one through at 10,600, which then stamps 10,600.
                        if((SystemClock.elapsedRealtime() - activity.lastBackPressTime) < 500L){
                            return ;
                            }else{
                            activity.lastBackPressTime =SystemClock.elapsedRealtime();
                            }
                        int catid=((Category)getItem(position)).getId();
                        Bundle bundle = new Bundle();
                        bundle.putInt("catArg", catid);
                        RecipeUtils.getCategoryItems(context,catid);
                        c_2 cf = new CategoryFragment();
                        cf.Y0(bundle);
                        // The adapter's context must be an androidx.appcompat.app.c_2, or this
                        // cast throws. b0 passes f() for it.
                        n_2 transaction = ((androidx.appcompat.app.c_2)context).k().a();
                        transaction.m(R.anim.slideinright, R.anim.slideoutleft, R.anim.slideinleft, R.anim.slideoutright);
                        transaction.l(R.id.fragmentCategories,cf);
                        transaction.e("categories");
                        transaction.g();
                        }
                    });
                }
                return convertView;
                }
            }
    }
