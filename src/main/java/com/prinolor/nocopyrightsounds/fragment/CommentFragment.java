/*
 * Lists a track's comments in a player tab. They are fetched from the SoundCloud API through
 * SCService, using a client id read from Firebase Remote Config. refreshComment may run before the
 * view exists; the track is then kept and loaded by onCreateView, and after creation it loads at
 * once. A null track clears the list and shows the message view. An empty result shows the message
 * too, and a failed request is passed to SoundCloudUtil.onError.
 */
package com.prinolor.nocopyrightsounds.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.R;
import com.prinolor.nocopyrightsounds.adapter.CommentAdapter;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.entity.TrackCmtResult;
import com.prinolor.nocopyrightsounds.service.SCService;
import com.prinolor.nocopyrightsounds.service.SoundCloud;
import com.prinolor.nocopyrightsounds.util.AppConst;
import com.prinolor.nocopyrightsounds.util.SoundCloudUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentFragment extends Fragment {

    private boolean isCreated = false;
    private FirebaseRemoteConfig mRemoteConfig;
    private ListView mLstComment;
    private TextView mTxtCmtMsg;
    private CommentAdapter mCommentAdapter;
    private SCService scService;

    private Track mTrack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        View v = inflater.inflate(R.layout.player_tab_comment, container, false);

        mLstComment = v.findViewById(R.id.listComment);
        mTxtCmtMsg = v.findViewById(R.id.txtMsg);
        // The adapter starts with an empty list, and the comment request replaces its contents.
        mCommentAdapter = new CommentAdapter(getContext(), new ArrayList<>());
        mLstComment.setAdapter(mCommentAdapter);
        scService = SoundCloud.getService();

        // Loads a track handed to refreshComment before the view was created.
        if (mTrack != null) {
            loadTrackComment(mTrack);
        }

        isCreated = true;
        return v;
    }

    public void refreshComment(Track track) {
        mTrack = track;
        // Before onCreateView the adapter, message view and service are still null, so loading
        // waits for onCreateView.
        if (isCreated) {
            loadTrackComment(mTrack);
        }
    }

    private void loadTrackComment(Track track) {
        if (track == null) {
            mCommentAdapter.setTrackComments(new ArrayList<>());
            mTxtCmtMsg.setVisibility(View.VISIBLE);
        } else {
            // Requests up to 100 comments from offset 0. The client id is read from Remote Config
            // on each load.
            scService.getTrackComments(mRemoteConfig.getString(AppConst.CONFIG_NEW_CLIENT_ID), track.getId(), 0, 100, new Callback<TrackCmtResult>() {
                @Override
                public void success(TrackCmtResult trackCmtResult, Response response) {
                    mCommentAdapter.setTrackComments(trackCmtResult.getComments());
                    mCommentAdapter.notifyDataSetChanged();

                    // The message view is shown only for an empty comment list and hidden
                    // otherwise, so it tracks the latest result.
                    if (trackCmtResult.getComments().size() == 0) {
                        mTxtCmtMsg.setVisibility(View.VISIBLE);
                    } else {
                        mTxtCmtMsg.setVisibility(View.GONE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    SoundCloudUtil.onError(error, getActivity());
                }
            });
        }
    }

}
