package com.briravan.toolbox.multilevelexpindlistview;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a tree shown as a flat list: each item is followed by its children
 * unless it is a collapsed group. Subclasses make and bind the rows.
 */
public abstract class MultiLevelExpIndListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ExpIndData {
        List<? extends ExpIndData> getChildren();

        /**
         * True while the item is collapsed, its children hidden.
         */
        boolean isGroup();

        void setIsGroup(boolean isGroup);

        /**
         * The number of rows hidden by collapsing the item.
         */
        void setGroupSize(int groupSize);
    }

    private final List<ExpIndData> mData = new ArrayList<>();

    public ExpIndData getItemAt(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void add(ExpIndData item) {
        List<ExpIndData> rows = new ArrayList<>();
        rows.add(item);
        addVisibleChildren(item, rows);
        int start = mData.size();
        mData.addAll(rows);
        notifyItemRangeInserted(start, rows.size());
    }

    /**
     * Collapses the item at position if it is expanded, and expands it if it is collapsed.
     */
    public void toggleGroup(int position) {
        ExpIndData item = mData.get(position);
        if (item.isGroup()) {
            item.setIsGroup(false);
            item.setGroupSize(0);
            List<ExpIndData> rows = new ArrayList<>();
            addVisibleChildren(item, rows);
            mData.addAll(position + 1, rows);
            notifyItemRangeInserted(position + 1, rows.size());
        } else {
            List<ExpIndData> rows = new ArrayList<>();
            addVisibleChildren(item, rows);
            mData.subList(position + 1, position + 1 + rows.size()).clear();
            item.setIsGroup(true);
            item.setGroupSize(rows.size());
            notifyItemRangeRemoved(position + 1, rows.size());
        }
        notifyItemChanged(position);
    }

    private static void addVisibleChildren(ExpIndData item, List<ExpIndData> rows) {
        if (!item.isGroup()) {
            for (ExpIndData child : item.getChildren()) {
                rows.add(child);
                addVisibleChildren(child, rows);
            }
        }
    }
}
