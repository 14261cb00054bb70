/*
 * Shows playlists as RecyclerView rows with title, author, a singular or plural track count and a
 * cover image, and forwards clicks on the row and on its more button to an OnPlaylistRowListener.
 * The list may hold null entries, which bind as blank rows with the default cover. Single-playlist
 * updates find their row by matching local id; a playlist without a positive local id makes a
 * change notice refresh every row and a removal do nothing.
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
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.Track;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRvAdapter extends RecyclerView.Adapter<PlaylistRvAdapter.PlaylistViewHolder> {
    
    private List<Playlist> mPlaylists;
    private Context mContext;
    /**
     * Format strings filled with the track count; the single form covers counts of 0 and 1, and
     * the multiple form covers everything above.
     */
    private String mCountSingle;
    private String mCountMultiple;
    
    private OnPlaylistRowListener mOnPlaylistRowListener;
    
    public PlaylistRvAdapter(Context context) {
        mContext = context;
        mPlaylists = new ArrayList<>();
        
        mCountSingle = context.getResources().getString(R.string.text_track_single);
        mCountMultiple = context.getResources().getString(R.string.text_track_multi);
    }
    
    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_row, parent, false);
        return new PlaylistViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        final Playlist p = mPlaylists.get(position);
        
        holder.txtPlaylistName.setText(p == null ? "" : p.getTitle());
        holder.txtAuthor.setText(p == null ? "" : (p.getMiniUser() == null ? "" : p.getMiniUser().getUserName()));
        
        // Stays empty for a null playlist, which leads to the default cover below.
        String artUrl = "";
        
        if (p != null) {
            artUrl = p.getArtworkURL();
            
            // Without own artwork, use the first track's artwork
            if ("".equals(artUrl) && p.getTrackCount() > 0) {
                // Only an empty string, not null, triggers this fallback, and it expects getTracks
                // to hold at least one entry whenever the track count is positive.
                List<Track> tracks = p.getTracks();
                artUrl = tracks.get(0).getArtworkURL();
            }
            
            if (p.getTrackCount() <= 1) {
                holder.txtTrackCount.setText(String.format(mCountSingle, p.getTrackCount()));
            } else {
                holder.txtTrackCount.setText(String.format(mCountMultiple, p.getTrackCount()));
            }
        } else {
            holder.txtTrackCount.setText("");
        }
        
        // A null or empty URL loads bg_playlist_small, which also replaces any cover left from a
        // recycled row.
        if (!(artUrl == null || "".equals(artUrl))) {
            Glide.with(mContext)
                 .load(artUrl)
                 .apply(RequestOptions.fitCenterTransform())
                 .into(holder.imgPlaylistCover);
        } else {
            Glide.with(mContext)
                 .load(R.drawable.bg_playlist_small)
                 .apply(RequestOptions.fitCenterTransform())
                 .into(holder.imgPlaylistCover);
        }
        
        // Both listeners capture the playlist object itself, which may be null for a blank row.
        holder.layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlaylistRowListener != null) {
                    mOnPlaylistRowListener.onMoreClick(p);
                }
            }
        });
        holder.layoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlaylistRowListener != null) {
                    mOnPlaylistRowListener.onRowClick(p);
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return mPlaylists == null ? 0 : mPlaylists.size();
    }
    
    public void refreshData(List<Playlist> playlists, boolean notifyDataChanged) {
        mPlaylists.clear();
        notifyDataSetChanged();
        mPlaylists.addAll(playlists);
        notifyDataSetChanged();
    }
    
    /**
     * Rebinds the first row whose entry has the same positive local id. If nothing matches,
     * nothing is notified; a playlist without a positive id cannot be matched, so every row is
     * rebound instead.
     */
    public void notifyPlaylistChanged(Playlist playlist) {
        if (playlist.getLocalId() > 0) {
            int index = -1;
            for (int i = 0; i < mPlaylists.size(); i++) {
                Playlist p = mPlaylists.get(i);
                
                if (p != null && p.getLocalId() == playlist.getLocalId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                notifyItemChanged(index);
            }
        } else {
            notifyDataSetChanged();
        }
    }
    
    /**
     * Removes the first entry with the same local id. It does nothing when the id is not positive
     * or when no entry matches.
     */
    public void removePlaylist(Playlist playlist) {
        if (playlist.getLocalId() > 0) {
            int index = -1;
            for (int i = 0; i < mPlaylists.size(); i++) {
                Playlist p = mPlaylists.get(i);
                
                if (p != null && p.getLocalId() == playlist.getLocalId()) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                mPlaylists.remove(index);
                notifyItemRemoved(index);
            }
        }
    }
    
    public void appendData(List<Playlist> playlists) {
        // The old size is the first new position; for example, 4 existing plus 3 new playlists
        // insert positions 4 to 6.
        int curIndex = mPlaylists.size();
        mPlaylists.addAll(playlists);
        notifyItemRangeInserted(curIndex, playlists.size());
    }
    
    public void setOnPlaylistRowListener(OnPlaylistRowListener onPlaylistRowListener) {
        this.mOnPlaylistRowListener = onPlaylistRowListener;
    }
    
    static class PlaylistViewHolder extends RecyclerView.ViewHolder {
        final View layoutRow;
        final ImageView imgPlaylistCover;
        final TextView txtPlaylistName;
        final TextView txtAuthor;
        final TextView txtTrackCount;
        final View layoutMore;
        
        PlaylistViewHolder(View view) {
            super(view);
            layoutRow = view.findViewById(R.id.layoutRow);
            imgPlaylistCover = view.findViewById(R.id.imgPlaylistCover);
            // Name, author and count are looked up inside layoutRow, so the layout must nest them
            // under it.
            txtPlaylistName = layoutRow.findViewById(R.id.txtPlaylistName);
            txtAuthor = layoutRow.findViewById(R.id.txtAuthor);
            txtTrackCount = layoutRow.findViewById(R.id.txtTrackCount);
            layoutMore = view.findViewById(R.id.layoutMore);
        }
    }
    
    public interface OnPlaylistRowListener {
        void onRowClick(Playlist playlist);
        
        void onMoreClick(Playlist playlist);
    }
}
