package com.cyvetra.baselibrary.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Leaves a gap of {@code space} dp before every item of a horizontal list but the first. */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public HorizontalItemDecoration(int space, Context context) {
        mSpace = Math.round(space * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = mSpace;
        }
    }
}
