// Stand-in for apptik MultiView's SnapperLinearLayoutManager (not the real library): a
// LinearLayoutManager that snaps the nearest item into place when a scroll settles,
// by attaching androidx's LinearSnapHelper to the RecyclerView it lays out.
package io.apptik.multiview.layoutmanagers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnapperLinearLayoutManager extends LinearLayoutManager {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public SnapperLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Does nothing if the helper is already on this view.
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        snapHelper.attachToRecyclerView(null);
    }
}
