/*
 * Builds track stream URLs from a fixed pattern and handles failed API calls. A 401 response
 * triggers a remote-config fetch followed by activation; every other failure is ignored.
 */
package com.prinolor.nocopyrightsounds.util;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.service.SoundCloud;

import retrofit.RetrofitError;

public class SoundCloudUtil {

    // On the api host of service/SoundCloud, which the soundcloud.base setting moves.
    private static final String STREAM_URL_PATTERN = SoundCloud.API_HOST + "/tracks/?/stream";

    /**
     * String.replace swaps every literal ? in the pattern for trackId, so 123 yields the host
     * followed by /tracks/123/stream; a null trackId throws NullPointerException.
     */
    public static String getStreamUrl(String trackId) {
        return STREAM_URL_PATTERN.replace("?", trackId);
    }

    public static void onError(RetrofitError error, Activity activity) {
        try {
            // fetch(0) allows no cache age, so values come from the server. The listener is bound
            // to the activity, and activateFetched runs whether or not the fetch succeeded. A null
            // error throws inside the try and is only printed.
            if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                // Refetch remote config on unauthorized response
                final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                remoteConfig.fetch(0).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        remoteConfig.activateFetched();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
