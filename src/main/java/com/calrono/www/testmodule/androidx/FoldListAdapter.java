/*
 * Flattens headers and their children into one RecyclerView position space, each header row
 * followed directly by its child rows. Every count, view type and bind recomputes the layout from
 * the subclass's counts, so changing a count needs a RecyclerView notify call to stay in step.
 * Headers and children use separate holder types H and C from the two factory methods.
 */
package com.calrono.www.testmodule.androidx;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可折叠列表的适配器：每个标题后面跟着它的子项，子项个数由子类给出（返回0即为折叠）
 */
public abstract class FoldListAdapter<H extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    public abstract int getHeadersCount();

    public abstract int getContentCountForHeader(int headerPosition);

    public abstract H onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract C onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderViewHolder(H headerViewHolder, int headerPosition);

    public abstract void onBindContentViewHolder(C contentViewHolder, int headerPosition, int contentPositionForHeader);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int h = 0; h < getHeadersCount(); h++) {
            count += 1 + getContentCountForHeader(h);
        }
        // Headers with 2 and 0 children give 3 + 1 = 4 rows.
        return count;
    }

    /**
     * Maps a flat list position to {header, child}; the child is -1 for the header row itself.
     */
    private int[] locate(int position) {
        for (int h = 0; h < getHeadersCount(); h++) {
            if (position == 0) {
                return new int[]{h, -1};
            }
            position--;
            int children = getContentCountForHeader(h);
            if (position < children) {
                return new int[]{h, position};
            }
            // With those counts, locate(3) skips header 0 and its 2 children, leaving 0 at header
            // 1, which returns {1, -1}.
            position -= children;
        }
        // Reached only for a position at or past getItemCount; the message shows what remained
        // after the walk, not the original position.
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_CONTENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType)
                : onCreateContentViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on RecyclerView binding a holder created for this position's view type.
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((H) holder, at[0]);
        } else {
            onBindContentViewHolder((C) holder, at[0], at[1]);
        }
    }
}
