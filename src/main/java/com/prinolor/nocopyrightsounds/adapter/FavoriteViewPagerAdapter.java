/*
 * Provides a two-tab pager of favorites, with tracks at position 0 and albums at position 1, each
 * with a matching tab title. Both fragments are created once with the adapter, and getItem returns
 * those same instances. The context argument is accepted but not stored.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.prinolor.nocopyrightsounds.fragment.AlbumFavoriteFragment;
import com.prinolor.nocopyrightsounds.fragment.TrackFavoriteFragment;

public class FavoriteViewPagerAdapter extends FragmentStatePagerAdapter {

    private TrackFavoriteFragment fmTrack = new TrackFavoriteFragment();
    private AlbumFavoriteFragment fmAlbum = new AlbumFavoriteFragment();

    public FavoriteViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = fmTrack;
                break;
            case 1:
                fragment = fmAlbum;
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Any position other than 0 or 1 gets an empty title.
        String pageTitle = "";

        switch (position) {
            case 0:
                pageTitle = "Tracks";
                break;
            case 1:
                pageTitle = "Albums";
                break;
        }

        return pageTitle;
    }

    /**
     * Returns the same track fragment instance that the pager shows at position 0.
     */
    public TrackFavoriteFragment getTrackFavoriteFragment() {
        return fmTrack;
    }
}
