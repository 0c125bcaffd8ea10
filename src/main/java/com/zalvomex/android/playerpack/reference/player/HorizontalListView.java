/*
 * Lays out one child per adapter item, left to right in a single row, each at its own measured
 * width and at the row's full height, with all of the work done in onLayout. getView supplies the
 * views and may reuse the child already at that index. The data observer turns every adapter
 * change into a new layout. Child i always sits at index i, so indexOfChild on a tapped view gives
 * the adapter position passed to the OnItemSelectedListener.
 */
package com.zalvomex.android.playerpack.reference.player;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * The chapter strip of the media controller: shows the adapter's views side by side in one row
 * and reports a tapped view to the OnItemSelectedListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    private final OnClickListener mChildClickListener = new OnClickListener() {
        @Override
        public void onClick(View child) {
            // indexOfChild is -1 for a view that is no longer in this list, so such taps are
            // ignored.
            int position = indexOfChild(child);
            if (position >= 0 && getOnItemSelectedListener() != null) {
                getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, position,
                        mAdapter.getItemId(position));
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so that its changes no longer lay out this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Old children are dropped so the new adapter is never handed the previous adapter's views
        // to reuse.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = (mAdapter == null) ? 0 : mAdapter.getCount();
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < count; i++) {
            // The view already at this place is handed back to the adapter for reuse. The adapter
            // gets this list as the parent.
            View old = getChildAt(i);
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    // The replaced view is removed before the new one is added at index i, which
                    // keeps child indexes equal to adapter positions.
                    removeViewInLayout(old);
                }
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // preventRequestLayout is true so that adding a child during onLayout does not
                // schedule another layout pass.
                addViewInLayout(child, i, params, true);
                child.setOnClickListener(mChildClickListener);
            }
            // The width is left unconstrained so the child picks it, and the height is forced to
            // the row's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            // Example: widths of 40, 60 and 50 put the lefts at 0, 40 and 100, and the row ends at
            // 150.
            x += child.getMeasuredWidth();
        }
        // When the count shrinks from 5 children to 3, index 3 is removed twice; with no adapter
        // the count is 0 and every child goes.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
    }
}
