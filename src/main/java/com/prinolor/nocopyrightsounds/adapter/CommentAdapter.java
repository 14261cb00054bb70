/*
 * Backs a ListView of track comments. Each row shows the commenter's avatar and name, the comment
 * body, and its creation time formatted by LuzUtil. getView reuses a recycled row when one is
 * given, finding its views through the ViewHolder stored as the row's tag, and inflates and tags a
 * new row only when convertView is null. The list passed to the constructor is kept as the
 * adapter's own reference, so setTrackComments changes the caller's list as well.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.TrackComment;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<TrackComment> trackComments;

    public CommentAdapter(Context context, List<TrackComment> trackComments) {
        this.mContext = context;
        this.trackComments = trackComments;
    }

    @Override
    public int getCount() {
        return trackComments.size();
    }

    @Override
    public TrackComment getItem(int position) {
        return trackComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot rather than to a particular
        // comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrackComment trackComment = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_list_row, parent, false);
            holder = new ViewHolder();
            holder.imgUserImage = convertView.findViewById(R.id.imgUserImage);
            holder.txtComment = convertView.findViewById(R.id.txtComment);
            holder.txtUserName = convertView.findViewById(R.id.txtUserName);
            holder.txtCreatedAt = convertView.findViewById(R.id.txtCreatedAt);
            // Tagging the row with its holder lets later calls for a recycled row skip the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getMiniUser is dereferenced without a check, so every comment must carry a user. A null
        // or empty avatar URL falls back to the bundled user drawable.
        if (!LuzUtil.isNullOrEmpty(trackComment.getMiniUser().getAvatarUrl())) {
            Glide.with(mContext)
                    .load(trackComment.getMiniUser().getAvatarUrl())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(holder.imgUserImage);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.user)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(holder.imgUserImage);
        }
        holder.txtComment.setText(trackComment.getBody());
        holder.txtUserName.setText(trackComment.getMiniUser().getUserName());
        holder.txtCreatedAt.setText(LuzUtil.scDateAsString(trackComment.getCreatedAt()));

        return convertView;
    }

    static class ViewHolder {
        ImageView imgUserImage;
        TextView txtComment;
        TextView txtUserName;
        TextView txtCreatedAt;
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged, so the caller must notify the
     * ListView afterwards for the rows to update.
     */
    public void setTrackComments(List<TrackComment> comments) {
        this.trackComments.clear();
        this.trackComments.addAll(comments);
    }
}
