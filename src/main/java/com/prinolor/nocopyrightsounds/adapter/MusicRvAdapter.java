/*
 * Feeds a RecyclerView with an optional block of native ad rows at the top followed by track rows,
 * and offers static dialogs that add a track to a locally stored playlist or create a new one.
 * Positions below adCount are ads, and every other position maps to mTracks at position minus
 * adCount, which is why appendData and removeData add adCount to list indexes. A row whose track
 * has no title, artwork or duration triggers a SoundCloud full-info request, whose callback copies
 * the fields into the shared Track and rebinds only if the holder still shows that track. The
 * isLocal and isFavorite flags are read only when holders are created, so they should be set
 * before the list first lays out. Clicks are forwarded to a MusicRowEventListener together with
 * the holder's current adapter position.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.MainActivity;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.scentity.ScTrack;
import com.prinolor.nocopyrightsounds.service.SCService;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MusicRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder: ads are type 0 and
     * tracks are type 1.
     */
    private final int VIEW_TYPE_AD = 0;
    private final int VIEW_TYPE_DATA = 1;
    
    /**
     * Number of leading ad rows; it stays zero unless the int constructor sets it. Example: with 2
     * ads and 5 tracks, getItemCount is 7 and position 4 shows mTracks.get(2).
     */
    private int adCount = 0;
    
    /**
     * Fixed at construction; it picks the player row layout and makes bindTrackToHolder show an
     * index and soundwave instead of artwork.
     */
    private boolean isInPlayer = false;
    private boolean isLocal = false;
    /**
     * Highlighted row in player mode, matched with equals. In player mode it must be set through
     * setPlayingTrack before rows bind, because bindTrackToHolder calls equals on it.
     */
    private Track mPlayingTrack = null;
    private boolean isPlaying = false;
    private boolean isFavorite = false;
    
    private Context mContext;
    private Activity mActivity;
    private FirebaseRemoteConfig mRemoteConfig;
    
    private RequestOptions mOptionsRoundedCorner;
    private MusicRowEventListener mRowListener;
    /**
     * Backing list for the track rows; getAllTracks hands out this same object, so changes made
     * through it reach the adapter without any notify call.
     */
    private List<Track> mTracks;
    
    private SCService mScService;
    
    public MusicRvAdapter(Context context, Activity activity) {
        this(context, activity, false);
    }
    
    /**
     * Adds adCount rows before the tracks. Positions 0 to adCount - 1 are given the ad view type.
     */
    public MusicRvAdapter(Context context, Activity activity, int adCount) {
        // Delegates to the list-mode constructor and then sets adCount, which must be done before
        // the RecyclerView first asks for the item count.
        this(context, activity, false);
        this.adCount = adCount;
    }
    
    public MusicRvAdapter(Context context, Activity activity, boolean inPlayer) {
        mTracks = new ArrayList<>();
        mContext = context;
        mActivity = activity;
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Shared Glide options for artwork: fit the image into the view, then round its corners
        // with a 4-pixel radius.
        mOptionsRoundedCorner = new RequestOptions().fitCenter().transform(new RoundedCorners(4));
        // Used only by onBindViewHolder, to fetch full info for tracks that carry just an id.
        mScService = SoundCloud.getService();
        isInPlayer = inPlayer;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Ad rows get their own layout; every other view type inflates a track row in the player
        // or list layout, depending on isInPlayer.
        if (viewType == VIEW_TYPE_AD) {
            View adView = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad_row, parent, false);
            holder = new AdViewHolder(adView);
        } else {
            View v;
            if (isInPlayer) {
                v = LayoutInflater.from(mContext).inflate(R.layout.track_list_row_player_new, parent, false);
            } else {
                v = LayoutInflater.from(mContext).inflate(R.layout.track_list_row, parent, false);
            }
            
            TrackViewHolder viewHolder = new TrackViewHolder(v);
            holder = viewHolder;
            
            // The flags are applied once here, so a recycled holder keeps the visibility it was
            // created with, even if setLocal or setFavorite is called later.
            if (isLocal) {
                viewHolder.imgMore.setVisibility(View.GONE);
            }
            
            if (isFavorite || isLocal) {
                viewHolder.imgPlayCount.setVisibility(View.INVISIBLE);
                viewHolder.playCount.setVisibility(View.INVISIBLE);
            }
        }
        
        return holder;
    }
    
    @Override
    public int getItemCount() {
        // Track rows plus ad rows; for example, 10 tracks and 1 ad give 11.
        return mTracks.size() + adCount;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            // Each bind of an ad row builds and loads a fresh request, including rebinds after
            // scrolling.
            AdRequest adRequest = new AdRequest.Builder().build();
            ((AdViewHolder) holder).adView.loadAd(adRequest);
        } else {
            // Subtracting the ad rows gives the list index; with adCount 1, position 1 reads
            // mTracks.get(0).
            final Track track = mTracks.get(position - adCount);
            final TrackViewHolder trackVh = (TrackViewHolder) holder;
            // Remembered so the async callback below can check whether this holder still shows the
            // same Track object.
            trackVh.track = track;
            
            // Any one of a title, an artwork URL or a nonzero duration counts as loaded; only a
            // track with none of them goes on to the network fetch.
            if (track.getTitle() != null ||
                track.getArtworkURL() != null ||
                track.getDuration() != 0) {
                try {
                    // Exceptions from binding are printed and swallowed, and the row keeps
                    // whatever its views held before.
                    bindTrackToHolder(track, trackVh);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
                return;
            }
            
            // Only the id is known; load the full track info before binding
            mScService.getTrackFullInfo(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID),
                                        track.getId(),
                                        new Callback<Track>() {
                                            // The request uses the client id read from Firebase
                                            // remote config at bind time.
                                            @Override
                                            public void success(Track s, Response response) {
                                                // The fields are written into the list's own Track
                                                // object, so the next bind of this row finds a title
                                                // and skips the fetch.
                                                track.setArtworkURL(s.getArtworkURL());
                                                track.setDuration(s.getDuration());
                                                track.setMiniUser(s.getMiniUser());
                                                track.setPermalinkUrl(s.getPermalinkUrl());
                                                track.setTitle(s.getTitle());
                                                track.setPlaybackCount(s.getPlaybackCount());
                                                
                                                // A holder recycled for another row meanwhile is
                                                // left alone; this row fills on its next bind.
                                                try {
                                                    if (trackVh.track == track) bindTrackToHolder(track, trackVh);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                            
                                            @Override
                                            public void failure(RetrofitError error) {
                                                // The label becomes the title, which also counts as
                                                // loaded, so later binds of this row do not repeat
                                                // the request.
                                                track.setTitle(mContext.getResources().getString(R.string.lbl_track_not_available));
                                                track.setArtworkURL("");
                                                
                                                try {
                                                    if (trackVh.track == track) bindTrackToHolder(track, trackVh);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                
                                                // Error reporting is handed to SoundCloudUtil, which
                                                // receives the activity passed to the constructor.
                                                SoundCloudUtil.onError(error, mActivity);
                                            }
                                        });
            
        }
    }
    
    /**
     * Fills a track row. List mode loads the artwork, or a default drawable when the URL is null
     * or empty. Player mode shows a 1-based index, except on the playing track, which shows a
     * soundwave instead (an animated GIF while isPlaying, a static image otherwise) and hides its
     * add button. Listeners are set again on every bind so that they capture the current track.
     */
    private void bindTrackToHolder(final Track track, final TrackViewHolder holder) {
        if (!isInPlayer) {
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(mContext)
                     .load(track.getArtworkURL())
                     .apply(mOptionsRoundedCorner)
                     .into(holder.imgTrackImage);
            } else {
                Glide.with(mContext)
                     .load(R.drawable.music)
                     .apply(mOptionsRoundedCorner)
                     .into(holder.imgTrackImage);
            }
        } else {
            // The index is the adapter position plus one, so position 0 shows 1; this position
            // includes any ad rows.
            holder.txtIndex.setText(String.valueOf(holder.getAdapterPosition() + 1));
            if (mPlayingTrack.equals(track)) {
                holder.txtIndex.setVisibility(View.INVISIBLE);
                holder.imgSoundWave.setVisibility(View.VISIBLE);
                holder.imgAdd.setVisibility(View.INVISIBLE);
                if (isPlaying) {
                    Glide.with(mContext)
                         .asGif()
                         .load(R.drawable.soundwave)
                         .into(holder.imgSoundWave);
                } else {
                    Glide.with(mContext)
                         .load(R.drawable.soundwave_off)
                         .into(holder.imgSoundWave);
                }
            } else {
                holder.txtIndex.setVisibility(View.VISIBLE);
                holder.imgSoundWave.setVisibility(View.INVISIBLE);
                holder.imgAdd.setVisibility(View.VISIBLE);
            }
        }
        
        // The user name is cleared when absent, so a recycled row does not keep the previous
        // track's user.
        if (track.getMiniUser() != null) {
            holder.txtUserName.setText(track.getMiniUser().getUserName());
        } else {
            holder.txtUserName.setText("");
        }
        
        holder.trackTitle.setText(track.getTitle());
        // Raw playback count formatted as a short string by LuzUtil.
        holder.playCount.setText(LuzUtil.shortStringOf(track.getPlaybackCount()));
        
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRowListener != null) {
                    // getAdapterPosition is read at click time, so the position reflects any
                    // inserts or removals since the bind.
                    mRowListener.onRowClick(holder.getAdapterPosition(), track);
                }
            }
        };
        
        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRowListener != null) {
                    mRowListener.onAddClick(holder.getAdapterPosition(), track);
                }
            }
        });
        
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRowListener != null) {
                    mRowListener.onMoreClick(holder.getAdapterPosition(), track);
                }
            }
        });
        
        holder.layoutRow.setOnClickListener(rowClickListener);
    }
    
    /**
     * Replaces the whole track list. adCount is untouched, so the ad rows stay at the top.
     */
    public void refreshData(List<Track> tracks, boolean notify) {
        mTracks.clear();
        notifyDataSetChanged();
        
        mTracks.addAll(tracks);
        notifyDataSetChanged();
    }
    
    /**
     * Notifies only the inserted range, starting at the old size. Adapter positions count the ad
     * rows, so they are added to these indexes.
     */
    public void appendData(List<Track> tracks) {
        // The old size is the list index of the first new track, which is turned into an adapter
        // position by adding adCount.
        int curIndex = mTracks.size();
        mTracks.addAll(tracks);
        notifyItemRangeInserted(curIndex + adCount, tracks.size());
    }
    
    /**
     * Removes the first track equal to the given one, then rebinds every row after it so their
     * index numbers and captured data update. Example: with 1 ad, removing index 2 from 6 tracks
     * removes position 3 and changes 3 rows from position 3. Only after a removal does it post a
     * MediaPlayEvent with code 3 and a one-track list on the default EventBus.
     */
    public void removeData(Track track) {
        int index = mTracks.indexOf(track);
        if (index >= 0) {
            mTracks.remove(index);
            notifyItemRemoved(index + adCount);
            notifyItemRangeChanged(index + adCount, mTracks.size() - index);
            
            List<Track> tracks = new ArrayList<>(1);
            tracks.add(track);
            
            MediaPlayEvent event = new MediaPlayEvent(3, tracks);
            EventBus.getDefault().post(event);
        }
    }
    
    public void setRowListener(MusicRowEventListener rowListener) {
        this.mRowListener = rowListener;
    }
    
    /**
     * Returns the live backing list, not a copy.
     */
    public List<Track> getAllTracks() {
        return mTracks;
    }
    
    /**
     * Moves the highlight by rebinding the previously playing row and the new one. A track that is
     * not found in the list has index -1 and is skipped.
     */
    public void setPlayingTrack(Track track) {
        int oldIndex = mTracks.indexOf(mPlayingTrack);
        mPlayingTrack = track;
        int newIndex = mTracks.indexOf(track);
        
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex);
        }
        if (newIndex >= 0) {
            notifyItemChanged(newIndex);
        }
    }
    
    /**
     * Rebinds the playing track's row so that its soundwave switches between the animated and the
     * static image.
     */
    public void setPlaying(boolean play) {
        this.isPlaying = play;
        notifyItemChanged(mTracks.indexOf(mPlayingTrack));
    }
    
    /**
     * Read only in onCreateViewHolder, so it affects only holders created after the call.
     */
    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }
    
    public void setLocal(boolean local) {
        this.isLocal = local;
    }
    
    /**
     * Holds the views of one track row. txtIndex and imgSoundWave are used only in player mode.
     */
    private class TrackViewHolder extends RecyclerView.ViewHolder {
        final View layoutRow;
        final TextView txtIndex;
        final ImageView imgSoundWave;
        final ImageView imgTrackImage;
        final TextView txtUserName;
        final TextView trackTitle;
        final TextView playCount;
        final ImageView imgPlayCount;
        final View imgMore;
        final View imgAdd;
        /** The track this holder was last bound to. */
        Track track;
        
        TrackViewHolder(View v) {
            super(v);
            layoutRow = v.findViewById(R.id.layoutRow);
            txtIndex = v.findViewById(R.id.txtIndex);
            imgSoundWave = v.findViewById(R.id.imgSoundWave);
            imgTrackImage = v.findViewById(R.id.imgTrackImage);
            txtUserName = v.findViewById(R.id.txtUserName);
            trackTitle = v.findViewById(R.id.txtTrackTitle);
            playCount = v.findViewById(R.id.txtPlayCount);
            imgPlayCount = v.findViewById(R.id.imgPlayCount);
            imgMore = v.findViewById(R.id.layoutMore);
            imgAdd = v.findViewById(R.id.layoutAdd);
        }
    }
    
    private class AdViewHolder extends RecyclerView.ViewHolder {
        final NativeExpressAdView adView;
        
        AdViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.adNativeView);
        }
    }
    
    /**
     * Row callbacks. The position is the adapter position at click time, so it counts the ad rows.
     */
    public interface MusicRowEventListener {
        void onRowClick(int position, Track track);
        
        void onMoreClick(int position, Track track);
        
        void onAddClick(int position, Track track);
    }
    
    /**
     * Copies the Track into an ScTrack for the local database and lists the stored online
     * playlists, with a create entry at the end. Choosing a playlist adds the track unless
     * checkTrackInPlaylist finds it there already; choosing the last entry opens
     * showCreatePlaylistDialog with the same ScTrack. The track must have a mini user, because its
     * id and name are read without a null check.
     */
    public static void showAdd2PlaylistDialog(final Context context, Track track) {
        final ScTrack scTrack = new ScTrack();
        scTrack.setArtworkUrl(track.getArtworkURL());
        scTrack.setDuration(track.getDuration());
        scTrack.setStreamUrl(track.getStreamURL());
        scTrack.setTitle(track.getTitle());
        scTrack.setTrackId(track.getId());
        scTrack.setUserId(track.getMiniUser().getId());
        scTrack.setUserName(track.getMiniUser().getUserName());
        
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(context.getApplicationContext());
        final MusicService musicService = MusicService.getInstance(sqLiteManager.getWritableDatabase());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_select_playlist);
        
        final List<ScPlaylist> onlinePlaylists = musicService.getOnlinePlaylists();
        int i = 0;
        // One slot for each playlist plus one; with 3 playlists the array has 4 entries, and index
        // 3 holds the create label.
        final String playlistNames[] = new String[onlinePlaylists.size() + 1];
        for (ScPlaylist p : onlinePlaylists) {
            playlistNames[i++] = p.getTitle();
        }
        
        // Last entry creates a new playlist
        playlistNames[i] = context.getResources().getString(R.string.title_add_playlist);
        
        builder.setItems(playlistNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Names were filled in the order of onlinePlaylists, so any index other than the
                // last maps straight to that list.
                if (item == playlistNames.length - 1) {
                    showCreatePlaylistDialog(context, scTrack);
                } else {
                    ScPlaylist playlist = onlinePlaylists.get(item);
                    long pId = playlist.getId();
                    
                    boolean status = musicService.checkTrackInPlaylist(pId, scTrack);
                    if (status) {
                        Toast.makeText(context,
                                       R.string.msg_playlist_existed,
                                       Toast.LENGTH_SHORT).show();
                    } else {
                        musicService.addTrackToPlaylist(pId, scTrack);
                        String msg = context.getResources().getString(R.string.msg_playlist_add);
                        Toast.makeText(context,
                                       String.format(msg, scTrack.getTitle()),
                                       Toast.LENGTH_SHORT).show();
                    }
                }
                dialog.dismiss();
            }
        });
        
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });
        
        AlertDialog playlistDialog = builder.create();
        playlistDialog.show();
    }
    
    /**
     * Creates a playlist from the entered name. If track is non-null, it is added to the new
     * playlist. Then MainActivity, when it is the context, reloads its playlists.
     */
    public static void showCreatePlaylistDialog(final Context context, final ScTrack track) {
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(context.getApplicationContext());
        final MusicService musicService = MusicService.getInstance(sqLiteManager.getWritableDatabase());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_create_playlist);
        
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_create_playlist, null);
        builder.setView(view);
        final EditText txtName = view.findViewById(R.id.txtPlaylistName);
        
        builder.setPositiveButton(R.string.button_create,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                          String name = txtName.getEditableText().toString();
                                          
                                          if (LuzUtil.isNullOrEmpty(name)) {
                                              Toast.makeText(context,
                                                             R.string.msg_empty_playlist_name,
                                                             Toast.LENGTH_SHORT).show();
                                          } else {
                                              ScPlaylist newP = new ScPlaylist();
                                              newP.setTitle(name);
                                              // A returned id of 0 or less counts as failure: the
                                              // dialog closes with no message and no reload.
                                              long newPlaylistId = musicService.createPlaylist(0, newP);
                                              
                                              if (newPlaylistId <= 0) {
                                                  dialog.dismiss();
                                                  return;
                                              }
                                              
                                              if (track != null) {
                                                  musicService.addTrackToPlaylist(newPlaylistId, track);
                                                  String msg = context.getResources().getString(R.string.msg_playlist_add);
                                                  Toast.makeText(context,
                                                                 String.format(msg, track.getTitle()),
                                                                 Toast.LENGTH_SHORT).show();
                                              } else {
                                                  String msg = context.getResources().getString(R.string.msg_playlist_created);
                                                  Toast.makeText(context,
                                                                 String.format(msg, name),
                                                                 Toast.LENGTH_SHORT).show();
                                              }
                                              
                                              if (context instanceof MainActivity) {
                                                  ((MainActivity) context).reloadPlaylist();
                                              }
                                              
                                              dialog.dismiss();
                                          }
                                      }
                                  });
        
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });
        
        builder.create().show();
    }
    
    @Override
    public int getItemViewType(int position) {
        // The first adCount positions are ad rows. Every other position is a track row.
        return position < adCount ? VIEW_TYPE_AD : VIEW_TYPE_DATA;
    }
}
