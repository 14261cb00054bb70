/*
 * Supplies a two-tab pager for one genre: position 0 holds the hot-tracks list and position 1 the
 * top-tracks list, both as TrackByGenreFragment instances. getItem builds each fragment once,
 * passes the music type and the genre through its arguments bundle, and caches it in a field.
 * getPageTitle returns the matching tab label from string resources, using the same position order
 * as getItem.
 */
package com.prinolor.nocopyrightsounds.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.fragment.TrackByGenreFragment;
import com.prinolor.nocopyrightsounds.util.AppConst;

/**
 * Pager adapter with the hot and top track tabs of a genre
 */
public class TrackByGenrePagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private String mGenre;

    /**
     * Cached fragments, created on first request, so repeated getItem calls for a position return
     * the same instance.
     */
    private TrackByGenreFragment mFragmentTop;
    private TrackByGenreFragment mFragmentHot;

    public TrackByGenrePagerAdapter(final FragmentManager fm, Context context, String genre) {
        super(fm);
        this.mContext = context;
        this.mGenre = genre;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle; any position beyond them gets
        // a null fragment.
        return 2;
    }

    @Override
    public TrackByGenreFragment getItem(int position) {
        TrackByGenreFragment f = null;
        Bundle bundle;
        switch (position)
        {
            case 0:
                if (mFragmentHot == null)
                {
                    mFragmentHot = new TrackByGenreFragment();
                    bundle = new Bundle();

                    bundle.putInt(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_HOT_MUSIC);
                    bundle.putString(AppConst.INTENT_PARAM_GENRE, this.mGenre);

                    mFragmentHot.setArguments(bundle);
                }
                f = mFragmentHot;
                break;
            case 1:
                if (mFragmentTop == null)
                {
                    mFragmentTop = new TrackByGenreFragment();
                    bundle = new Bundle();

                    bundle.putInt(AppConst.INTENT_PARAM_MUSIC_TYPE, AppConst.TYPE_TOP_MUSIC);
                    bundle.putString(AppConst.INTENT_PARAM_GENRE, this.mGenre);

                    mFragmentTop.setArguments(bundle);
                }
                f = mFragmentTop;
                break;
            // Positions other than 0 and 1 return null.
            default:
                break;
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Unknown positions fall through and get an empty title.
        String title = "";

        switch (position)
        {
            case 0:
                title = mContext.getResources().getString(R.string.lbl_tab_hot);
                break;
            case 1:
                title = mContext.getResources().getString(R.string.lbl_tab_top);
                break;
            default:
                break;
        }

        return title;
    }
}
