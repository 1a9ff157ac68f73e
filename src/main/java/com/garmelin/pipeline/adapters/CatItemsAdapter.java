/*
 * Lists CategoryDetails in a RecyclerView where the first row uses a large layout and every later
 * row a small one, both sized from the parent's width. addItems replaces the map and redraws the
 * list. Each bind finds its entry by insertion order and fills in the title, age, type and image.
 * It marks the bookmark icon selected when the entry's bookmark flag is 1. A tap on the row opens
 * ContentPageActivity, and a tap on the icon hands the entry to the BookmarkList singleton.
 */
package com.garmelin.pipeline.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.activities.ContentPageActivity;
import com.garmelin.pipeline.models.BookmarkList;
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.views.RelativeTimeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CatItemsAdapter extends RecyclerView.Adapter<CatItemsAdapter.ViewHolder> {
    /**
     * Insertion order sets the row order, and the first entry becomes the large row.
     */
    public LinkedHashMap<String, CategoryDetails> details = new LinkedHashMap<>();

    @Override
    public CatItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int width = parent.getMeasuredWidth();
        ViewHolder viewHolder;
        // Only position 0 gets type 0. For a 1080 px wide list that row is 600 px tall (1080 /
        // 1.8), and the image keeps the width set in the layout.
        if (viewType == 0) {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cat_detail_large, parent, false));
            int height = (int) (width / 1.8);
            viewHolder.itemView.getLayoutParams().height = height;
        } else {
            viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cat_detail_small, parent, false));
            // Small rows in a 1080 px list get a 385 px image (1080 / 2.8, truncated) and are 300
            // px tall (1080 / 3.6).
            int imageWidth = (int) (width / 2.8);
            int height = (int) (width / 3.6);
            viewHolder.image.getLayoutParams().width = imageWidth;
            viewHolder.itemView.getLayoutParams().height = height;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CatItemsAdapter.ViewHolder holder, int position) {
        // position must be below getItemCount, because a null result is used without a check.
        final CategoryDetails detail = getItemAtPosition(position);
        holder.title.setText(detail.title == null ? "" : detail.title);
        try {
            // A null creation time becomes an empty string. A ParseException is logged and
            // empties the age, so a recycled view does not keep the age of its last item.
            holder.days.setReferenceTime(GlobalUtils.getTimestamp(detail.created == null ? "" : detail.created));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.days.setText("");
        }
        // Only a flag of exactly 1 selects the icon. Any other value clears it, which also resets
        // a recycled view that was showing a bookmarked item.
        holder.bookmark.setSelected(detail.bookmark == 1 ? true : false);
        holder.secondary.setText(detail.type == null ? "" : detail.type);
        ImageLoader.getInstance().displayImage(detail.image, holder.image);

        // Both listeners capture this row's entry, so they are set again on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ContentPageActivity.class);
                i.putExtra("Content",detail);
                v.getContext().startActivity(i);
            }
        });

        // A tap only calls addToBookmarks. This adapter does not change the icon's selected state
        // here; that state follows detail.bookmark at the next bind.
        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkList.getInstance().addToBookmarks(detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout depends on the position, not on the item, so the entry shown first always
        // gets the large layout.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Clears before copying, so entries missing from the new map disappear. The caller's map is
     * copied, not kept.
     */
    public void addItems(LinkedHashMap<String, CategoryDetails> details) {
        this.details.clear();
        this.details.putAll(details);
        notifyDataSetChanged();
    }

    /**
     * Walks the entries in insertion order up to pos. Returns null for a negative or out-of-range
     * index.
     */
    public CategoryDetails getItemAtPosition(int pos) {
        int i = 0;
        for (Map.Entry<String, CategoryDetails> entry : details.entrySet()) {
            if (i == pos) {
                return entry.getValue();
            }
            i++;
        }
        return null;
    }

    /**
     * A single holder class serves both layouts, so view_cat_detail_large and
     * view_cat_detail_small must each provide every id looked up here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeTimeTextView days;
        private ImageView bookmark,image;
        private TextView title,secondary;
        public ViewHolder(View itemView) {
            super(itemView);
            bookmark = (ImageView) itemView.findViewById(R.id.bookmark);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            days = (RelativeTimeTextView) itemView.findViewById(R.id.days);
            secondary = (TextView) itemView.findViewById(R.id.secondary);
        }
    }
}
