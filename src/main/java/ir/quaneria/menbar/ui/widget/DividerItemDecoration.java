/*
 * RecyclerView decoration that reads the theme's listDivider drawable once. It reserves that
 * drawable's height under each row, then draws it across the list's padded width after the rows
 * themselves are drawn. If the theme has no divider, rows get no extra space and nothing is drawn.
 */
package ir.quaneria.menbar.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the theme's list divider below every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // Index 0 of the TypedArray is listDivider, the only attribute asked for. The array is
        // recycled as soon as the drawable has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        int left = parent.getPaddingLeft();
        // The divider spans the list's width minus its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the row's bottom margin, in the space that getItemOffsets
            // reserved.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so every row gets one, the last row included.
        outRect.set(0, 0, 0, mDivider == null ? 0 : mDivider.getIntrinsicHeight());
    }
}
