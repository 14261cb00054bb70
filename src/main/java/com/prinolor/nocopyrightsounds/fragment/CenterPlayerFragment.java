/*
 * Shows the current track's cover and permalink in the centre of the player screen, with four
 * option views, and is driven through the CenterPlayerView interface. A track or click listener
 * may arrive before onCreateView. In that case it is kept in a field and applied once the views
 * exist. isCreated marks that point, after which the same calls update the views directly. The
 * cover is sized to a square and spun by a rotate animation while playing.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.prinolor.nocopyrightsounds.view.CenterPlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

public class CenterPlayerFragment extends Fragment implements CenterPlayerView {

    /**
     * Set only at the end of onCreateView; until then the view fields are null, so
     * displayTrackInfo and setOnClickListener just store their argument.
     */
    private boolean isCreated = false;

    private Track mTrack;
    private TextView mTxtLink;
    private CircleImageView mImgCover;

    private View mOption1, mOption2, mOption3, mOption4;
    private View.OnClickListener onClickListener;
    /**
     * Created once per fragment and reused by every startAnimation call.
     */
    private RotateAnimation mRotateAnim = LuzUtil.createRotateAnim();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_center_player_fragment, container, false);

        mTxtLink = v.findViewById(R.id.txtLink);
        mImgCover = v.findViewById(R.id.imgCover);
        mOption1 = v.findViewById(R.id.viewOption1);
        mOption2 = v.findViewById(R.id.viewOption2);
        mOption3 = v.findViewById(R.id.viewOption3);
        mOption4 = v.findViewById(R.id.viewOption4);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        // The shorter screen side is used so the square cover fits in portrait and landscape
        // alike.
        if (screenWidth > screenHeight) {
            screenWidth = screenHeight;
        }
        // Multiplying before dividing keeps integer precision. Example: a 1080x1920 portrait
        // screen gives 1080 * 75 / 100 = 810 px per side.
        screenWidth = screenWidth * 75 / 100;

        mImgCover.getLayoutParams().width = screenWidth;
        mImgCover.getLayoutParams().height = screenWidth;
        // Needed because the layout params were changed in place, which does not by itself trigger
        // a new layout pass.
        mImgCover.requestLayout();

        if (mTrack != null) {
            displayTrackInfo(mTrack);
        }
        if (onClickListener != null) {
            mOption1.setOnClickListener(onClickListener);
            mOption2.setOnClickListener(onClickListener);
            mOption3.setOnClickListener(onClickListener);
            mOption4.setOnClickListener(onClickListener);
        }

        isCreated = true;
        return v;
    }

    @Override
    public void displayTrackInfo(Track track) {
        // The track is stored even when the view isn't ready, so onCreateView can show it later.
        mTrack = track;
        if (mTrack == null || !isCreated)
            return;
        mTxtLink.setText(mTrack.getPermalinkUrl());

    }

    @Override
    public CircleImageView getImageCover() {
        return mImgCover;
    }

    @Override
    public void startAnimation() {
        mImgCover.startAnimation(mRotateAnim);
    }

    @Override
    public void stopAnimation() {
        // Clears the cover's current animation; startAnimation attaches the same rotate animation
        // again.
        mImgCover.setAnimation(null);
    }

    @Override
    public boolean isViewInitialized() {
        return isCreated;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // All four option views share this one listener, which receives the clicked view as its
        // argument.
        this.onClickListener = onClickListener;
        if (isCreated) {
            mOption1.setOnClickListener(onClickListener);
            mOption2.setOnClickListener(onClickListener);
            mOption3.setOnClickListener(onClickListener);
            mOption4.setOnClickListener(onClickListener);
        }
    }
}
