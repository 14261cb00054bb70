/*
 * Hands bound clients the service instance this binder was built with, so they can call its public
 * methods directly.
 */
package com.prinolor.nocopyrightsounds.media;

import android.os.Binder;

public class LocalBinder extends Binder {

    private MediaPlayerService mService;
    
    public LocalBinder(MediaPlayerService service) {
        mService = service;
    }

    public MediaPlayerService getService() {
        return mService;
    }
}
