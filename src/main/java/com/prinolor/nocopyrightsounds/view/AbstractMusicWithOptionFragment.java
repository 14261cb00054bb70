/*
 * Base fragment for screens that list tracks with an options pane and show a compact player bar at
 * the bottom. initBottomPlayerControl must run with the inflated root before any show method,
 * since it finds the bar's views inside layoutPlayer and routes their clicks to onClick. The
 * presenter held in mBottomPlayerPresenter drives the bar through showBottomPlayerInfo and
 * showBottomPlayerState; the previous, play/pause and next buttons call back into that presenter,
 * while a tap on the bar itself opens DetailActivity with the last track shown. The list and
 * option-pane methods of MusicWithOptionView, and setMenuOption2 of BottomPlayerView, are left for
 * subclasses.
 */
package com.prinolor.nocopyrightsounds.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.prinolor.nocopyrightsounds.activity.DetailActivity;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.media.MediaPlayerService;
import com.prinolor.nocopyrightsounds.presenter.BottomPlayerPresenter;
import com.prinolor.nocopyrightsounds.presenter.MusicWithOptionPresenter;
import com.prinolor.nocopyrightsounds.util.IntentConst;
import com.prinolor.nocopyrightsounds.util.LuzUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class AbstractMusicWithOptionFragment extends Fragment
        implements MusicWithOptionView, View.OnClickListener, BottomPlayerView {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected MusicWithOptionPresenter mMusicWithOptionPresenter;
    /**
     * One rotation animation per fragment, created with the instance and reused each time playback
     * enters the playing state.
     */
    private RotateAnimation anim = LuzUtil.createRotateAnim();
    protected BottomPlayerPresenter mBottomPlayerPresenter;
    /**
     * Last non-null track passed to showBottomPlayerInfo; it stays null until then, so tapping the
     * bar earlier starts DetailActivity with a null track extra.
     */
    private Track mCurrentTrack;

    protected ProgressBar mPbPlayer;
    protected View mLayoutPlayer;
    protected CircleImageView mImgPlayerCover;
    protected TextView mTxtPlayerTitle;
    protected ImageView mImgBack, mImgPlayPause, mImgNext;

    /**
     * Both show methods dereference the views found here. Every child is looked up inside
     * layoutPlayer, so the root must contain that view or the following lookups throw
     * NullPointerException.
     */
    @Override
    public void initBottomPlayerControl(View rootView) {
        mLayoutPlayer = rootView.findViewById(R.id.layoutPlayer);
        mImgPlayerCover = mLayoutPlayer.findViewById(R.id.imgPlayerTrackImage);
        mTxtPlayerTitle = mLayoutPlayer.findViewById(R.id.txtPlayerTrackTitle);
        mImgBack = mLayoutPlayer.findViewById(R.id.playerPrev);
        mImgNext = mLayoutPlayer.findViewById(R.id.playerNext);
        mImgPlayPause = mLayoutPlayer.findViewById(R.id.playerPlayPause);
        mPbPlayer = mLayoutPlayer.findViewById(R.id.pbPlayerLoading);

        // BIND CONTROL
        mLayoutPlayer.setOnClickListener(this);
        // The bar and its three buttons share this fragment as listener, and onClick tells them
        // apart by view id.
        mImgPlayPause.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
    }

    /**
     * Button taps are dropped while mBottomPlayerPresenter is null, so clicks before a presenter
     * is assigned do nothing; the bar tap works without a presenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutPlayer: {
                Intent intent = new Intent(getContext(), DetailActivity.class);
                intent.putExtra(IntentConst.INTENT_PARAM_TRACK, mCurrentTrack);
                startActivity(intent);
                break;
            }
            case R.id.playerPrev: {
                if (mBottomPlayerPresenter != null) {
                    mBottomPlayerPresenter.onClickPrevButton();
                }
                break;
            }
            case R.id.playerPlayPause: {
                if (mBottomPlayerPresenter != null) {
                    mBottomPlayerPresenter.onClickPlayPauseButton();
                }
                break;
            }
            case R.id.playerNext: {
                if (mBottomPlayerPresenter != null) {
                    mBottomPlayerPresenter.onClickNextButton();
                }
                break;
            }
        }
    }

    /**
     * A null track leaves the title, cover and remembered track unchanged but still reveals the
     * bar. The cover loads from the artwork URL when it is non-empty, otherwise from the bundled
     * music drawable, both scaled with fit-center.
     */
    @Override
    public void showBottomPlayerInfo(Track track) {
        if (track != null) {
            mCurrentTrack = track;
            mTxtPlayerTitle.setText(track.getTitle());
            if (!LuzUtil.isNullOrEmpty(track.getArtworkURL()))
                Glide.with(getContext())
                        .load(track.getArtworkURL())
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
            else
                Glide.with(getContext())
                        .load(R.drawable.music)
                        .apply(RequestOptions.fitCenterTransform())
                        .into(mImgPlayerCover);
        }
        // The visibility check makes the bar appear on the first update and leaves it untouched
        // afterwards; showBottomPlayerState does the same.
        if (mLayoutPlayer.getVisibility() != View.VISIBLE)
            mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Only the playing state spins the cover; the other handled states clear its animation.
     * Buffering hides the play/pause button behind the progress bar without changing its icon. An
     * unknown state changes no control but still reveals the bar.
     */
    @Override
    public void showBottomPlayerState(int state) {
        switch (state) {
            case MediaPlayerService.STATE_STOP:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // Detaching the animation stops the cover's rotation.
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_BUFFERING:
                mImgPlayPause.setVisibility(View.GONE);
                mPbPlayer.setVisibility(View.VISIBLE);
                mImgPlayerCover.setAnimation(null);
                break;
            case MediaPlayerService.STATE_PLAYING:
                mImgPlayPause.setImageResource(R.drawable.ic_pause_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                // Restarts the shared rotation from its beginning each time a playing state
                // arrives.
                mImgPlayerCover.startAnimation(anim);
                break;
            case MediaPlayerService.STATE_PAUSING:
                mImgPlayPause.setImageResource(R.drawable.ic_play_simple);
                mImgPlayPause.setVisibility(View.VISIBLE);
                mPbPlayer.setVisibility(View.GONE);
                mImgPlayerCover.setAnimation(null);
                break;
        }
        if (mLayoutPlayer.getVisibility() != View.VISIBLE)
            mLayoutPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Null until initBottomPlayerControl has run.
     */
    @Override
    public View getLayoutPlayer() {
        return mLayoutPlayer;
    }
}
