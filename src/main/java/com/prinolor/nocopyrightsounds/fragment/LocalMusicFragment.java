/*
 * Shows the device's local music list above a bottom player bar. onCreateView inflates the layout,
 * binds the bar's views, then creates a LocalMusicPresenterImpl that is handed this fragment as
 * both its BottomPlayerView and LocalMusicView, asks it to load local music and registers it on
 * the default EventBus. The presenter then drives the screen through getRvMusic,
 * getSwipeRefreshLayout, showBottomPlayerInfo and showBottomPlayerState, and permission results
 * are passed back to it. onDestroyView unregisters the presenter and calls its onDestroy.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.LocalMusicPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.LocalMusicPresenterImpl;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.BottomPlayerView;
import com.prinolor.nocopyrightsounds.view.LocalMusicView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class LocalMusicFragment extends Fragment implements BottomPlayerView, LocalMusicView {
    private LocalMusicPresenter localMusicPresenter;
    private RecyclerView rvLocalMusic;
    private View mLayoutPlayer;
    private CircleImageView mImgPlayerCover;
    private TextView mTxtPlayerTitle;
    private ImageView mImgBack, mImgNext, mImgPlayPause;
    private ProgressBar mPbPlayer;
    private RotateAnimation anim;
    /**
     * Holds the last non-null track given to showBottomPlayerInfo; a null call leaves it
     * unchanged.
     */
    private Track mCurrentTrack;
    private SwipeRefreshLayout mSwRefresh;

    {
        // Instance initializer: one rotate animation is built per fragment object, before any view
        // exists, and is restarted on the cover each time the state becomes playing.
        anim = LuzUtil.createRotateAnim();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_local_music_fragment, container, false);
        mSwRefresh = rootView.findViewById(R.id.swLocalMusic);
        rvLocalMusic = rootView.findViewById(R.id.rvLocalMusic);
        // Bar views are bound before the presenter is created and told to load, so its show calls
        // find these fields already set.
        initBottomPlayerControl(rootView);
        localMusicPresenter = new LocalMusicPresenterImpl(getContext(), getActivity(), this);
        localMusicPresenter.setBottomPlayerView(this);
        localMusicPresenter.setLocalMusicView(this);
        localMusicPresenter.loadLocalMusic();
        // Registered here and unregistered in onDestroyView, so the presenter receives events for
        // the view's lifetime.
        EventBus.getDefault().register(localMusicPresenter);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Forwarded unchanged; the fragment itself does not inspect the request code or grant
        // results.
        localMusicPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Init player control
     */
    @Override
    public void initBottomPlayerControl(View rootView) {
        // The remaining bar views are looked up inside this layout rather than the whole root, so
        // their ids only need to be found within the bar.
        mLayoutPlayer = rootView.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);
    }

    /**
     * Show bottom player track description
     */
    @Override
    public void showBottomPlayerInfo(Track track) {
        // A null track skips the title and artwork update but still reaches the visibility check
        // below, so the bar shows whatever it held before.
        if (track != null) {
            mCurrentTrack = track;
            mTxtPlayerTitle.setText(track.getTitle());
            // A null or empty artwork URL falls back to the bundled music drawable, and both loads
            // use fit-center scaling.
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL())) {
                Glide.with(getContext())
                        .load(track.getArtworkURL()).apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            } else {
                Glide.with(getContext())
                        .load(R.drawable.music).apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            }
        }
        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show bottom player track play state
     */
    @Override
    public void showBottomPlayerState(int playState) {
        // Each state sets the play/pause icon and spinner so that one of them is visible; only
        // playing starts the cover rotation, and the others clear it with setAnimation(null). A
        // value matching none of the four cases changes nothing here but still reveals the bar.
        switch (playState) {
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;

            case MediaPlayerService.STATE_BUFFERING:
                // While buffering, the button is hidden and the spinner shown; the icon is left as
                // is because every other case sets it again.
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;

            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.startAnimation(anim);
                break;

            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }
        // Either show method reveals the bar if it is not visible; nothing in this class hides it
        // again.
        if (mLayoutPlayer.getVisibility() != View.VISIBLE) {
            mLayoutPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get player bottom control layout
     */
    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }

    @Override
    public RecyclerView getRvMusic() {
        return rvLocalMusic;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwRefresh;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before onDestroy means no EventBus event reaches the presenter while or
        // after it cleans up.
        EventBus.getDefault().unregister(localMusicPresenter);
        localMusicPresenter.onDestroy();
        super.onDestroyView();
    }

    /**
     * Intentionally empty here: this screen has no second menu option to update.
     */
    @Override
    public void setMenuOption2(int resId, int stringId) {

    }
}
