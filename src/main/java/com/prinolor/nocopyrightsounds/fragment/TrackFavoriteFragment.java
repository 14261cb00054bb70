package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.MusicRvAdapter;
import com.prinolor.nocopyrightsounds.view.TrackFavoriteView;

/**
 * Favorite tracks list. The adapter may be supplied before the view exists; it is then stored and
 * attached in onCreateView.
 */
public class TrackFavoriteFragment extends Fragment implements TrackFavoriteView {

    private RecyclerView mRvFavoriteTrack;
    private TextView mTxtNoFavorite;

    private LinearLayoutManager mLayoutManager;
    private MusicRvAdapter mAdapter;

    private boolean isCreated = false;

    /**
     * True when initRvTrackFavorite stored an adapter and layout manager that are still waiting
     * for the view.
     */
    private boolean initAfterCreated = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_track_favorite_fragment, container, false);

        mRvFavoriteTrack = v.findViewById(R.id.rvFavoriteTrack);
        mTxtNoFavorite = v.findViewById(R.id.txtNoFavorite);

        if(initAfterCreated){
            mRvFavoriteTrack.setLayoutManager(mLayoutManager);
            mRvFavoriteTrack.setAdapter(mAdapter);
        }

        isCreated = true;

        return v;
    }

    @Override
    public RecyclerView getRvTrackFavorite() {
        // Returns null until onCreateView has run, so callers must check for null.
        return !isCreated ? null : mRvFavoriteTrack;
    }

    @Override
    public void initRvTrackFavorite(MusicRvAdapter adapter, LinearLayoutManager layoutManager) {
        // When the view already exists the adapter is attached now; otherwise attaching is
        // deferred to onCreateView.
        if(isCreated){
            mRvFavoriteTrack.setLayoutManager(layoutManager);
            mRvFavoriteTrack.setAdapter(adapter);
        }else{
            mAdapter = adapter;
            mLayoutManager = layoutManager;
            initAfterCreated = true;
        }
    }

    @Override
    public void showEmptyMessage(boolean isShow) {
        // Before the view exists this call does nothing and is not remembered.
        if(mTxtNoFavorite != null){
            if(isShow){
                mTxtNoFavorite.setVisibility(View.VISIBLE);
            }else{
                mTxtNoFavorite.setVisibility(View.GONE);
            }
        }
    }
}
