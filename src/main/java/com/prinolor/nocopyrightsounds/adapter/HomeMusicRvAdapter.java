/*
 * Shows home-screen tracks in a RecyclerView. Each item has artwork from getArtworkURL500 (or the
 * bundled music drawable), a title and the uploader name. refreshData replaces the adapter's own
 * list and notifies right away. Taps on the cover image and on the info area go to separate
 * methods of an optional HomeItemListener, which receives the bound Track. getAllTracks returns
 * the live internal list.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeMusicRvAdapter extends RecyclerView.Adapter<HomeMusicRvAdapter.HomeMusicViewHolder> {

    /**
     * Created in the constructor and afterwards only cleared and refilled, so a reference taken
     * from getAllTracks stays current across refreshes.
     */
    private List<Track> mTracks;
    private Context mContext;
    private HomeItemListener mHomeItemListener;

    public HomeMusicRvAdapter(Context context) {
        mContext = context;
        mTracks = new ArrayList<>();
    }

    public void refreshData(List<Track> tracks) {
        mTracks.clear();
        mTracks.addAll(tracks);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HomeMusicViewHolder holder, int position) {
        final Track track = mTracks.get(position);

        // A URL that LuzUtil.isNullOrEmpty rejects falls back to the bundled music drawable.
        if (!LuzUtil.isNullOrEmpty(track.getArtworkURL500())) {
            Glide.with(mContext)
                    .load(track.getArtworkURL500())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(holder.imgCover);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(holder.imgCover);
        }
        holder.txtName.setText(track.getTitle());

        // getMiniUser can be null here. The author text is cleared in that case so a recycled item
        // does not keep the previous name.
        if (track.getMiniUser() != null) {
            holder.txtAuthor.setText(track.getMiniUser().getUserName());
        } else {
            holder.txtAuthor.setText("");
        }

        // Both click listeners are rebound on every bind and capture the track for this position.
        // mHomeItemListener is read at click time, so a listener set after binding still gets the
        // clicks.
        holder.imgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeItemListener != null) {
                    mHomeItemListener.onHomeCoverClick(track);
                }
            }
        });

        holder.layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHomeItemListener != null) {
                    mHomeItemListener.onHomeInfoClick(track);
                }
            }
        });
    }

    @Override
    public HomeMusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_home_item, parent, false);
        return new HomeMusicViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mTracks.size();
    }

    class HomeMusicViewHolder extends RecyclerView.ViewHolder {
        View layoutInfo;
        ImageView imgCover;
        TextView txtAuthor;
        TextView txtName;

        HomeMusicViewHolder(View v) {
            super(v);
            layoutInfo = v.findViewById(R.id.layoutInfo);
            imgCover = v.findViewById(R.id.imgCover);
            txtAuthor = v.findViewById(R.id.txtAuthor);
            txtName = v.findViewById(R.id.txtName);
        }
    }

    /**
     * Returns the internal list itself, not a copy. Changing it without notifying leaves the
     * RecyclerView showing stale rows.
     */
    public List<Track> getAllTracks() {
        return mTracks;
    }

    public void setHomeItemListener(HomeItemListener listener) {
        this.mHomeItemListener = listener;
    }

    /**
     * Cover taps and info taps arrive as separate calls, so the caller can respond to each in its
     * own way.
     */
    public interface HomeItemListener {
        void onHomeCoverClick(Track track);

        void onHomeInfoClick(Track track);
    }
}
