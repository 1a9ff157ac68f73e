/*
 * Shows CategoryDetails entries in a RecyclerView, using the small row layout sized from the
 * parent's measured width. addItems replaces the whole map and redraws the list. Each bind then
 * finds its entry by walking the map in insertion order and fills in the title, age, type and
 * image. It hides the bookmark icon, and a tap on the row opens ContentPageActivity with the entry
 * as the "Content" extra. The map is public, so a change made to it without addItems does not
 * notify the RecyclerView.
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
import com.garmelin.pipeline.models.CategoryDetails;
import com.garmelin.pipeline.utils.GlobalUtils;
import com.garmelin.pipeline.views.RelativeTimeTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {
    /**
     * Entries are shown in insertion order; this adapter only uses the keys to keep that order and
     * never reads them.
     */
    public LinkedHashMap<String, CategoryDetails> details = new LinkedHashMap<>();

    @Override
    public BookmarksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Before the parent has been measured this is 0, and then both sizes below also come out
        // as 0.
        int width = parent.getMeasuredWidth();
        ViewHolder viewHolder;

        viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cat_detail_small, parent, false));
        // For a list 1080 px wide, the image is 385 px wide (1080 / 2.8 = 385.7, truncated) and
        // the row is 300 px tall (1080 / 3.6).
        int imageWidth = (int) (width / 2.8);
        int height = (int) (width / 3.6);
        viewHolder.image.getLayoutParams().width = imageWidth;
        viewHolder.itemView.getLayoutParams().height = height;

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BookmarksAdapter.ViewHolder holder, int position) {
        // position must be below getItemCount, because a null result is used without a check.
        final CategoryDetails detail = getItemAtPosition(position);

        holder.title.setText(detail.title == null ? "" : detail.title);
        try {
            // A null creation time is passed as an empty string. On ParseException the error is
            // logged and the age is emptied, so a recycled view does not keep the one it held.
            holder.days.setReferenceTime(GlobalUtils.getTimestamp(detail.created == null ? "" : detail.created));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.days.setText("");
        }
        // Every row hides the bookmark icon, so this list offers no bookmark toggle.
        holder.bookmark.setVisibility(View.GONE);
        holder.secondary.setText(detail.type == null ? "" : detail.type);
        ImageLoader.getInstance().displayImage(detail.image, holder.image);

        // The listener captures this row's entry, so it is set again on each bind to match the
        // item the recycled view now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), ContentPageActivity.class);
                // Passing the entry as an extra requires CategoryDetails to be Serializable or
                // Parcelable.
                i.putExtra("Content",detail);
                v.getContext().startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Copies the entries instead of keeping the caller's map, so later changes to that map do not
     * show. Clearing first drops entries that are missing from the new map; passing this adapter's
     * own details map would leave it empty.
     */
    public void addItems(LinkedHashMap<String, CategoryDetails> details) {
        this.details.clear();
        this.details.putAll(details);
        notifyDataSetChanged();
    }

    /**
     * Counts entries up to pos, so the lookup takes time in proportion to the position. A negative
     * or out-of-range position returns null.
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
     * The layout must contain a RelativeTimeTextView with the id days, or the cast in the
     * constructor fails.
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
