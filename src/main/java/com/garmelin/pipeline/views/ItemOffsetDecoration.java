/*
 * Adds one fixed inset, read once from a dimension resource, on all four sides of each item of a
 * RecyclerView.
 */
package com.garmelin.pipeline.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space, a dimension resource, around every item of a list.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration
{
    private final int offset;

    public ItemOffsetDecoration(Context context, int dimenId)
    {
        // The dimension is converted to whole pixels once, so later changes to display metrics do
        // not reach this decoration.
        offset = context.getResources().getDimensionPixelSize(dimenId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Neighbouring items each add their own inset, so two items sit twice the offset apart.
        outRect.set(offset, offset, offset, offset);
    }
}
