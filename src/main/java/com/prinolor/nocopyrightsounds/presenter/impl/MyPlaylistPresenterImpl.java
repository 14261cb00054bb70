/*
 * Shows the user's saved playlists in a list and handles the actions on a single playlist. The
 * constructor builds the list adapter and a MusicService over the writable SQLite database.
 * setView must run before any row's more button is pressed, because onMoreClick and onClick use
 * the view it stores. loadMyPlaylist reads the playlists on a background task, turns each
 * ScPlaylist into a Playlist and passes the list to the adapter on the UI thread. onMoreClick
 * stores the chosen playlist in currentPlaylist, and the option menu's clicks then rename it,
 * delete it or play it.
 */
package com.prinolor.nocopyrightsounds.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.activity.PlaylistDetailActivity2;
import com.prinolor.nocopyrightsounds.adapter.PlaylistRvAdapter;
import com.prinolor.nocopyrightsounds.dao.MusicService;
import com.prinolor.nocopyrightsounds.dao.SQLiteManager;
import com.prinolor.nocopyrightsounds.entity.MiniUser;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayEvent;
import com.prinolor.nocopyrightsounds.presenter.MyPlaylistPresenter;
import com.prinolor.nocopyrightsounds.scentity.ScPlaylist;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

public class MyPlaylistPresenterImpl implements MyPlaylistPresenter, PlaylistRvAdapter.OnPlaylistRowListener, View.OnClickListener {
    private Context mContext;
    private PlaylistRvAdapter playlistRvAdapter;
    private LinearLayoutManager layoutManager;
    private MusicService musicService;
    private PlaylistWithOptionView playlistWithOptionView;
    /**
     * Set by onMoreClick and read by onClick, so each option-menu action works on the row whose
     * more button was pressed last; until then it is null.
     */
    private Playlist currentPlaylist;

    public MyPlaylistPresenterImpl(Context context) {
        mContext = context;
        // The SQLiteManager singleton is given the application context, not the presenter's
        // context.
        SQLiteDatabase localStore = SQLiteManager.getInstance(mContext.getApplicationContext()).getWritableDatabase();
        musicService = MusicService.getInstance(localStore);
        playlistRvAdapter = new PlaylistRvAdapter(mContext);
        playlistRvAdapter.setOnPlaylistRowListener(this);
    }

    @Override
    public void loadMyPlaylist() {
        LoadMyPlaylistAsyncTask asyncTask = new LoadMyPlaylistAsyncTask();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRowClick(Playlist playlist) {
        Intent intent = new Intent(mContext, PlaylistDetailActivity2.class);
        intent.putExtra(IntentConst.INTENT_PARAM_PLAYLIST, playlist);
        intent.putExtra(IntentConst.INTENT_PARAM_TYPE, 1);
        mContext.startActivity(intent);
    }

    @Override
    public void onMoreClick(Playlist playlist) {
        currentPlaylist = playlist;
        playlistWithOptionView.showOptionView(playlist);
    }

    @Override
    public void onClick(View v) {
        // Each branch hides the option sheet before it opens its dialog or starts playback:
        // viewAddPlaylist leads to rename, viewShare to delete and viewAddPlaying to playing the
        // whole playlist.
        switch (v.getId()) {
            case R.id.viewAddPlaylist:
                playlistWithOptionView.hideOptionView();
                showRenamePlaylist(currentPlaylist);
                break;
            case R.id.viewShare:
                playlistWithOptionView.hideOptionView();
                showDeletePlaylistDialog(currentPlaylist);
                break;
            case R.id.viewAddPlaying:
                playlistWithOptionView.hideOptionView();
                playAllTracksOfPlaylist(currentPlaylist);
                break;
        }
    }

    private void playAllTracksOfPlaylist(Playlist playlist) {
        // Posts the playlist's track list with code 0 on the EventBus; the tracks built by the
        // load task carry only their ids.
        MediaPlayEvent playEvent = new MediaPlayEvent(0, playlist.getTracks());
        EventBus.getDefault().post(playEvent);
    }

    private void showRenamePlaylist(final Playlist playlist) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Reuses the create-playlist title and layout, with the field prefilled with the current
        // title so the user edits rather than retypes it.
        builder.setTitle(R.string.dialog_title_create_playlist);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_create_playlist, null);
        final EditText txtName = view.findViewById(R.id.txtPlaylistName);
        txtName.setText(playlist.getTitle());
        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playlistName = txtName.getEditableText().toString();
                // On an empty name only a toast is shown; the standard AlertDialog still closes on
                // the button press, so nothing is saved.
                if (LuzUtil.isNullOrEmpty(playlistName)) {
                    Toast.makeText(mContext, R.string.msg_empty_playlist_name, Toast.LENGTH_SHORT).show();
                } else {
                    // The database row is updated by local id first, then the in-memory Playlist
                    // and its adapter row, so the list shows the new title without a reload.
                    musicService.updatePlaylistTitle(playlist.getLocalId(), playlistName);
                    playlist.setTitle(playlistName);
                    playlistRvAdapter.notifyPlaylistChanged(playlist);
                }
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDeletePlaylistDialog(final Playlist playlist) {
        AlertDialog.Builder confirmDeleteDialogBuilder = new AlertDialog.Builder(mContext);
        confirmDeleteDialogBuilder.setTitle(R.string.popup_confirm_delete);
        confirmDeleteDialogBuilder.setMessage(R.string.popup_confirm_delete_content);
        confirmDeleteDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the playlist from the database by local id and then from the adapter, so
                // the row disappears without reloading the list.
                musicService.deletePlaylist(playlist.getLocalId());
                Toast.makeText(mContext, R.string.msg_delete_ok, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                playlistRvAdapter.removePlaylist(playlist);
            }
        });
        confirmDeleteDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDeleteDialogBuilder.create().show();
    }

    @Override
    public void setView(PlaylistWithOptionView playlistWithOptionView) {
        this.playlistWithOptionView = playlistWithOptionView;
        // Gives the RecyclerView a vertical layout and the adapter, relabels menu options 2 and 3
        // as rename and delete, and routes the three option views to onClick.
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        playlistWithOptionView.getRvPlaylist().setLayoutManager(layoutManager);
        playlistWithOptionView.getRvPlaylist().setAdapter(playlistRvAdapter);
        playlistWithOptionView.setMenuOption2(R.drawable.ic_edit_grey, R.string.popup_rename);
        playlistWithOptionView.setMenuOption3(R.drawable.ic_remove_circle_outline_grey, R.string.popup_delete);
        View viewAddPlaying = playlistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaying);
        View viewAddPlaylist = playlistWithOptionView.getOptionView().findViewById(R.id.viewAddPlaylist);
        View viewShare = playlistWithOptionView.getOptionView().findViewById(R.id.viewShare);
        viewAddPlaying.setOnClickListener(this);
        viewAddPlaylist.setOnClickListener(this);
        viewShare.setOnClickListener(this);
    }

    /**
     * My Playlist local
     */
    private class LoadMyPlaylistAsyncTask extends AsyncTask<Void, Void, List<Playlist>> {

        @Override
        protected List<Playlist> doInBackground(Void... params) {
            // Runs on the worker thread; every returned ScPlaylist becomes one Playlist, so an
            // empty result gives an empty list for the adapter.
            List<ScPlaylist> localPlaylists = musicService.getOnlinePlaylists();
            List<Playlist> playlists = new ArrayList<>(localPlaylists.size());
            // A single MiniUser with empty id and name is shared by every converted playlist.
            MiniUser miniUser = new MiniUser();
            miniUser.setId("");
            miniUser.setUserName("");
            for (ScPlaylist aPlaylist : localPlaylists) {
                Playlist playlist = new Playlist();
                playlist.setTitle(aPlaylist.getTitle());
                playlist.setArtworkURL(aPlaylist.getArtworkURL());
                playlist.setMiniUser(miniUser);
                // The stored duration is in seconds and is scaled to milliseconds, e.g. 215 s
                // becomes 215000.
                playlist.setDuration(aPlaylist.getDurationSec() * 1000);
                playlist.setTrackCount(aPlaylist.getTrackIds().size());
                playlist.setLocalId(aPlaylist.getId());
                // The Vector is sized to the track count; each Track holds only its id, with no
                // title or stream data filled in here.
                Vector<Track> tracks = new Vector<>(playlist.getTrackCount());
                for (String trackId : aPlaylist.getTrackIds()) {
                    Track track = new Track();
                    track.setId(trackId);
                    // Add to list
                    tracks.add(track);
                }
                playlist.setTracks(tracks);
                playlist.setPlaylistType(0);
                playlists.add(playlist);
            }
            return playlists;
        }

        @Override
        protected void onPostExecute(List<Playlist> playlists) {
            // onPostExecute runs on the UI thread, so the adapter is only touched there.
            playlistRvAdapter.refreshData(playlists, true);
        }
    }
}
