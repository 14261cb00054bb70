/*
 * Inflates a layout holding one RecyclerView and exposes it through LeftPlayerView, with
 * isViewInitialized reporting whether onCreateView has run, so callers can check it before using
 * getRvMusic, which returns null until then.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.view.LeftPlayerView;

public class LeftPlayerFragment extends Fragment implements LeftPlayerView {
    /**
     * Set to true only after the layout is inflated and the list is bound; the shown code never
     * sets it back to false.
     */
    private boolean isCreated = false;
    private RecyclerView mRvMusic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_left_player_fragment, container, false);
        mRvMusic = rootView.findViewById(R.id.rvMusic);
        isCreated = true;
        return rootView;
    }

    @Override
    public RecyclerView getRvMusic() {
        return mRvMusic;
    }

    @Override
    public boolean isViewInitialized() {
        return isCreated;
    }
}
