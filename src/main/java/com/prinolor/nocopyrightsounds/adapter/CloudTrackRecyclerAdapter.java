/*
 * Lists tracks in a RecyclerView with one ad row inserted at the position held in mAdIndex. The ad
 * source given at construction picks an AdMob layout or a Facebook native ad container for that
 * row. getItemViewType marks the one ad position, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder either loads an AdMob request or maps the position back to a track by
 * skipping the ad slot. The caller sets the slot with setAdIndex and supplies tracks with
 * refreshTracks.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.util.LuzUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CloudTrackRecyclerAdapter extends RecyclerView.Adapter<CloudTrackRecyclerAdapter.ViewHolder> {
    public static final int USING_TYPE_FAVORITE = 0;
    public static final int USING_TYPE_TOP = 1;
    public static final int USING_TYPE_HOT = 2;
    public static final int USING_TYPE_SEARCH = 3;

    /**
     * The ad source picks the ad row layout. Any value other than AD_SOURCE_ADMOB takes the
     * Facebook container layout and gets no AdMob request on bind.
     */
    public static final int AD_SOURCE_ADMOB = 0;
    public static final int AD_SOURCE_FB = 1;

    /**
     * Holds either an ad row or a track row. For TYPE_AD every field except viewType is null, so
     * the track views may only be touched when the type is TYPE_DATA.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        static final int TYPE_AD = 0;
        static final int TYPE_DATA = 1;
        final View viewBody;
        final View viewFavorite;
        final View viewMore;
        final TextView lblTitle;
        final TextView lblUserName;
        final TextView lblDuration;
        final TextView lblPlayCount;
        final ImageView imgFavorite;
        final ImageView imgCover;
        final RelativeLayout viewCover;
        final int viewType;

        ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if (viewType != TYPE_AD) {
                imgCover = view.findViewById(R.id.imgCover);
                lblTitle = view.findViewById(R.id.lblTitle);
                lblUserName = view.findViewById(R.id.lblUserName);
                lblDuration = view.findViewById(R.id.lblDuration);
                lblPlayCount = view.findViewById(R.id.lblPlayCount);
                imgFavorite = view.findViewById(R.id.imgFavorite);
                viewBody = view.findViewById(R.id.viewBody);
                viewFavorite = view.findViewById(R.id.viewFavorite);
                viewMore = view.findViewById(R.id.viewMore);
                viewCover = view.findViewById(R.id.viewCover);
            } else {
                imgCover = null;
                lblTitle = null;
                lblUserName = null;
                lblDuration = null;
                lblPlayCount = null;
                imgFavorite = null;
                viewBody = null;
                viewFavorite = null;
                viewMore = null;
                viewCover = null;
            }
        }
    }

    private Context mContext;
    private CircleImageView mImageAnim;

    private int mAdIndex = 0;
    private int mUsingType = USING_TYPE_FAVORITE;
    private List<Track> mTracks = new ArrayList<>();

    private int mAdSource = AD_SOURCE_ADMOB;

    public CloudTrackRecyclerAdapter(Context context, int adSource, int usingType) {
        mContext = context;
        mAdSource = adSource;
        mUsingType = usingType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than TYPE_AD and TYPE_DATA, and getItemViewType
        // returns only those two.
        View view = null;
        if (viewType == ViewHolder.TYPE_AD) {
            if (mAdSource == AD_SOURCE_ADMOB) {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad_row, parent, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad_container, parent, false);
            }
        } else if (viewType == ViewHolder.TYPE_DATA) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_item, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    /**
     * Fills the ad_unit view inside adContainer with the native ad's social context, call to
     * action, title, body, icon and AdChoices badge, then registers that view for interaction. It
     * does nothing unless ad is the very same object as nativeAd.
     */
    private void fillNativeAd(Ad ad, View adContainer, NativeAd nativeAd) {
        if (ad == nativeAd) {
            View adView = adContainer.findViewById(R.id.ad_unit);

            ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_context);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
            FrameLayout nativeAdChoice = adView.findViewById(R.id.native_ad_choice);
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());

            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            AdChoicesView adChoicesView = new AdChoicesView(mContext, nativeAd, true);
            // Each call adds one more AdChoicesView to the frame.
            nativeAdChoice.addView(adChoicesView);

            nativeAd.registerViewForInteraction(adView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the AdMob source gets work on bind. For the Facebook source the ad row is left
        // exactly as inflated.
        if (position == mAdIndex) {
            if (mAdSource == AD_SOURCE_ADMOB) {
                NativeExpressAdView adNativeView = holder.itemView.findViewById(R.id.adNativeView);

                // A fresh default request is built and loaded every time the ad row is bound,
                // including when it scrolls back into view.
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();

                adNativeView.loadAd(adRequest);
            }
        } else {
            // Rows after the ad slot are shifted by one
            Track cloudTrack;
            // Example with mAdIndex = 2: positions 0 and 1 read tracks 0 and 1, position 2 is the
            // ad, and position 3 reads track 2.
            if (position < mAdIndex) {
                cloudTrack = mTracks.get(position);
            } else {
                cloudTrack = mTracks.get(position - 1);
            }
            // A null or empty artwork URL falls back to the bundled music drawable. fit() scales
            // the image to the ImageView's measured size.
            if (cloudTrack != null && cloudTrack.getArtworkURL() != null && !"".equals(cloudTrack.getArtworkURL())) {
                Picasso.with(mContext).load(cloudTrack.getArtworkURL()).fit().into(holder.imgCover);
            } else {
                Picasso.with(mContext).load(R.drawable.music).fit().into(holder.imgCover);
            }

            if (cloudTrack != null) {
                holder.lblTitle.setText(cloudTrack.getTitle());
            } else {
                holder.lblTitle.setText("");
            }

            if (cloudTrack != null) {
                // Every non-null track gets this same fixed text as its user name.
                holder.lblUserName.setText("xxxxx");
            } else {
                holder.lblUserName.setText("");
            }

            // getDuration is divided by 1000, which treats it as milliseconds. For example, 215000
            // gives 215 seconds, which LuzUtil.getMin and getSecond turn into the two halves of
            // the "min:sec" label.
            int durationSeconds = (cloudTrack == null ? 0 : cloudTrack.getDuration() / 1000);
            holder.lblDuration.setText(String.format("%s:%s", LuzUtil.getMin(durationSeconds), LuzUtil.getSecond(durationSeconds)));

            // For a null track the play count is left unchanged, so a recycled row keeps whatever
            // count it showed before.
            if (cloudTrack != null) {
                holder.lblPlayCount.setText(LuzUtil.shortStringOf(cloudTrack.getPlaybackCount()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 tracks give 11 rows, and an empty list gives 0, so no ad row shows without
        // data. mAdIndex must lie in 0..size so that every non-ad position maps to an existing
        // track.
        return (mTracks == null || mTracks.size() == 0 ? 0 : mTracks.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return (position == mAdIndex ? ViewHolder.TYPE_AD : ViewHolder.TYPE_DATA);
    }

    /**
     * Does not notify the RecyclerView. Set it before refreshTracks is called with notification,
     * so the new slot is used in the next layout.
     */
    public void setAdIndex(int adIndex) {
        mAdIndex = adIndex;
    }

    /**
     * Copies the given tracks into the adapter's own list. With notifyDataSetChanged false, the
     * caller must notify before the next layout.
     */
    public void refreshTracks(List<Track> tracks, boolean notifyDataSetChanged) {
        mTracks.clear();
        for (Track track : tracks) {
            mTracks.add(track);
        }

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void setImageAnim(CircleImageView imgAnim) {
        mImageAnim = imgAnim;
    }
}
