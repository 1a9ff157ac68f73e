/*
 * Shows NotificationData items through an ArrayAdapter, inflating view_notification_item rows.
 * Each row's child views are cached in a holder stored as the view's tag, so a reused row skips
 * the lookups. A row shows the message and its age relative to the stored timestamp. Its read
 * indicator is selected while the notification is unread.
 */
package com.garmelin.pipeline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.pipeline.R;
import com.garmelin.pipeline.models.NotificationData;
import com.garmelin.pipeline.views.RelativeTimeTextView;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationData> {
    public NotificationAdapter(Context context, List<NotificationData> objects) {
        // The list given here backs getItem; getView inflates its rows itself.
        super(context, R.layout.view_notification_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no view to reuse, a row is inflated and its holder stored as the tag. A reused view
        // comes from this method, so its tag is a ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_notification_item, parent, false);
            holder = new ViewHolder();
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
            holder.tvDate = (RelativeTimeTextView) convertView.findViewById(R.id.tvDate);
            holder.readIndicator = (ImageView) convertView.findViewById(R.id.readIndicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NotificationData data = getItem(position);
        holder.tvMessage.setText(data.message);
        holder.tvDate.setReferenceTime(data.timestamp);
        // Selected means unread: the indicator is selected exactly when isRead is false.
        holder.readIndicator.setSelected(!data.isRead);

        return convertView;
    }

    private class ViewHolder {
        TextView tvMessage;
        RelativeTimeTextView tvDate;
        ImageView readIndicator;
    }
}
