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
     * True once initRvTrackFavorite stored an adapter and layout manager, which each created view
     * attaches.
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
        // Both are stored, so onCreateView attaches them to every view it makes; when the view
        // already exists they are attached now as well.
        mAdapter = adapter;
        mLayoutManager = layoutManager;
        initAfterCreated = true;
        if(isCreated){
            mRvFavoriteTrack.setLayoutManager(layoutManager);
            mRvFavoriteTrack.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        // Frees the layout manager from the old list, so the re-created view can attach it.
        mRvFavoriteTrack.setLayoutManager(null);
        isCreated = false;
        super.onDestroyView();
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
