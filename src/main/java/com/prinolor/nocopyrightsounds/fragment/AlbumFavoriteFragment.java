package com.prinolor.nocopyrightsounds.fragment;

import android.support.v4.app.Fragment;

/**
 * The Albums page of the Favorites tab. Nothing stores favorite albums yet, so the page has no
 * content.
 */
public class AlbumFavoriteFragment extends Fragment {

    public AlbumFavoriteFragment() {
    }
}
