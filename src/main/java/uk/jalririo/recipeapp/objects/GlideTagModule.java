/*
 * Hooks into Glide's one-time setup: applyOptions gives every ViewTarget a dedicated tag id, which
 * leaves each view's plain tag free for the app's own holder, and registerComponents leaves
 * Glide's components as they are.
 */
package uk.jalririo.recipeapp.objects;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;

import uk.co.jalririo.curryguy.R;

/**
 * Registered in the manifest. The step screen tags its views with their holders, so Glide keeps
 * its own request under a separate tag id; it is set once, before Glide's first request.
 */
public class GlideTagModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
