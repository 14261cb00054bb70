/*
 * Shows the user's own playlists in a swipe-to-refresh list, with a bottom option pane for a
 * single playlist. onCreateView inflates the layout and caches each child view. It then creates a
 * MyPlaylistPresenterImpl, attaches itself as that presenter's view and asks it to load the
 * playlists. The remaining public methods are the PlaylistWithOptionView calls, which hand out the
 * list and refresh widgets, toggle progress, fill the menu rows and open or close the pane. The
 * pane slides up in showOptionView and slides down in hideOptionView, and it becomes GONE only
 * when the slide-out animation ends.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Playlist;
import com.prinolor.nocopyrightsounds.presenter.MyPlaylistPresenter;
import com.prinolor.nocopyrightsounds.presenter.impl.MyPlaylistPresenterImpl;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.PlaylistWithOptionView;

public class MyPlaylistFragment extends Fragment implements PlaylistWithOptionView {

    /**
     * Created in onCreateView and null until then, which is why reloadPlaylist checks isCreated
     * before using it.
     */
    private MyPlaylistPresenter myPlaylistPresenter;

    private RecyclerView mRv;
    private SwipeRefreshLayout mSwMusic;

    private View mOptionView;
    private View mContentOptionView;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtDuration;
    private TextView mTxtTrackTitle;
    private TextView mTxtPlayCount;
    private View mBottonSpacer;

    private ImageView mImgMenuOption1;
    private TextView mTxtMenuOption1;

    private ImageView mImgMenuOption2;
    private TextView mTxtMenuOption2;

    private ImageView mImgMenuOption3;
    private TextView mTxtMenuOption3;

    private Animation mAnimBottomUp;
    private Animation mAnimBottomDown;

    /**
     * Format strings read in onCreateView. showOptionView fills one of them with the playlist's
     * track count.
     */
    private String mCountSingle;
    private String mCountMultiple;

    /**
     * Set true only at the end of onCreateView and never reset here, so reloadPlaylist skips only
     * the calls made before the first view is built.
     */
    private boolean isCreated = false;

    public MyPlaylistFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_playlist_with_option, container, false);

        mRv = v.findViewById(R.id.recyclerView);
        mSwMusic = v.findViewById(R.id.swMusic);

        mOptionView = v.findViewById(R.id.layoutOption);
        mContentOptionView = mOptionView.findViewById(R.id.layoutContentOption);
        mImgAvatar = mOptionView.findViewById(R.id.imgAvatar);
        mTxtUserName = mOptionView.findViewById(R.id.txtUserName);
        mTxtDuration = mOptionView.findViewById(R.id.txtDuration);
        mTxtTrackTitle = mOptionView.findViewById(R.id.txtTrackTitle);
        mTxtPlayCount = mOptionView.findViewById(R.id.txtPlayCount);
        mBottonSpacer = mOptionView.findViewById(R.id.bottomSpacer);

        mImgMenuOption1 = mOptionView.findViewById(R.id.imgMenuOption1);
        mImgMenuOption2 = mOptionView.findViewById(R.id.imgMenuOption2);
        mImgMenuOption3 = mOptionView.findViewById(R.id.imgMenuOption3);

        mTxtMenuOption1 = mOptionView.findViewById(R.id.txtMenuOption1);
        mTxtMenuOption2 = mOptionView.findViewById(R.id.txtMenuOption2);
        mTxtMenuOption3 = mOptionView.findViewById(R.id.txtMenuOption3);

        // A click that reaches the outer pane itself closes it with the slide-out animation.
        mOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOptionView();
            }
        });

        mCountSingle = getResources().getString(R.string.text_track_single);
        mCountMultiple = getResources().getString(R.string.text_track_multi);

        // The view is attached before loading is requested. isCreated is set only after both
        // steps, so reloadPlaylist never runs against a null presenter.
        myPlaylistPresenter = new MyPlaylistPresenterImpl(getContext());
        myPlaylistPresenter.setView(this);
        myPlaylistPresenter.loadMyPlaylist();
        isCreated = true;
        return v;
    }

    /**
     * Loads the list again (after a playlist was created elsewhere); before the view exists there
     * is nothing to reload, and onCreateView loads it.
     */
    public void reloadPlaylist() {
        if (isCreated) {
            myPlaylistPresenter.loadMyPlaylist();
        }
    }

    @Override
    public void showOptionView(Playlist playlist) {
        // A null or empty artwork URL falls back to the bundled music drawable, so the image from
        // a previously shown playlist is replaced in either case.
        if (!LuzUtil.isNullOrEmpty(playlist.getArtworkURL())) {
            Glide.with(getContext())
                    .load(playlist.getArtworkURL())
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.music)
                    .apply(RequestOptions.fitCenterTransform())
                    .into(mImgAvatar);
        }

        if (playlist.getMiniUser() != null) {
            mTxtUserName.setText(playlist.getMiniUser().getUserName());
        } else {
            // Cleared rather than left alone, so a previous playlist's user name does not stay on
            // screen.
            mTxtUserName.setText("");
        }

        // Milliseconds are cast down to whole seconds, so 3725999 ms becomes 3725 s. When
        // LuzUtil.getHour returns "0", the hour field is dropped and the text is m:s instead of
        // h:m:s.
        int durationInSec = (int) (playlist.getDuration() / 1000);
        String h = LuzUtil.getHour(durationInSec);
        String m = LuzUtil.getMin(durationInSec);
        String s = LuzUtil.getSecond(durationInSec);
        String txt;
        if (!"0".equals(h)) {
            txt = String.format("%s:%s:%s", h, m, s);
        } else {
            txt = String.format("%s:%s", m, s);
        }
        mTxtDuration.setText(txt);

        mTxtTrackTitle.setText(playlist.getTitle());

        // Counts of 0 and 1 both use the single form. For example, 1 formats mCountSingle with 1,
        // while 5 formats mCountMultiple with 5.
        if (playlist.getTrackCount() <= 1) {
            mTxtPlayCount.setText(String.format(mCountSingle, playlist.getTrackCount()));
        } else {
            mTxtPlayCount.setText(String.format(mCountMultiple, playlist.getTrackCount()));
        }

        // Loaded on the first show and reused for every later show.
        if (mAnimBottomUp == null) {
            mAnimBottomUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom_option_pane);
        }

        // The pane is made visible before the content animation starts, so the slide-in can be
        // drawn.
        mOptionView.setVisibility(View.VISIBLE);
        mContentOptionView.startAnimation(mAnimBottomUp);
    }

    @Override
    public void hideOptionView() {
        // Loaded once, together with its listener. The whole pane becomes GONE only when the
        // slide-out ends, so the content is seen leaving and the pane stays VISIBLE until then.
        if (mAnimBottomDown == null) {
            mAnimBottomDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom_option_pane);
            mAnimBottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOptionView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        mContentOptionView.startAnimation(mAnimBottomDown);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwMusic;
    }

    @Override
    public RecyclerView getRvPlaylist() {
        return mRv;
    }

    @Override
    public boolean isShowingOptionView() {
        // The null check covers calls made before onCreateView. During the slide-out this still
        // returns true, because visibility changes only when the animation ends.
        return mOptionView != null && mOptionView.getVisibility() != View.GONE;
    }

    @Override
    public void showProgress() {
        mSwMusic.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mSwMusic.setRefreshing(false);
    }

    /**
     * Returns the inner content layout, not the outer pane that carries the click listener.
     */
    @Override
    public View getOptionView() {
        return mContentOptionView;
    }

    /**
     * Sets the icon and label of the first menu row, with the label resolved from a string
     * resource. The three menu setters differ only in which row they change.
     */
    @Override
    public void setMenuOption1(int resId, int stringId) {
        mImgMenuOption1.setImageResource(resId);
        mTxtMenuOption1.setText(getResources().getString(stringId));
    }

    @Override
    public void setMenuOption2(int resId, int stringId) {
        mImgMenuOption2.setImageResource(resId);
        mTxtMenuOption2.setText(getResources().getString(stringId));
    }

    @Override
    public void setMenuOption3(int resId, int stringId) {
        mImgMenuOption3.setImageResource(resId);
        mTxtMenuOption3.setText(getResources().getString(stringId));
    }
}
