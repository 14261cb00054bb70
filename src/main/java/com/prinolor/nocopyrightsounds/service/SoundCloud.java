package com.prinolor.nocopyrightsounds.service;

import retrofit.RestAdapter;

/**
 * Mainly SoundCloud Object Creation
 */
public class SoundCloud {
    /**
     * System property soundcloud.base (e.g. http://127.0.0.1:PORT) moves the hosts to base+"/api"
     * and base+"/api-v2"; unset keeps the real hosts. Read once, at class load.
     */
    private static final String BASE = System.getProperty("soundcloud.base");
    /** The api host; SoundCloudUtil builds the stream URL on it too. */
    public static final String API_HOST = BASE == null ? "https://api.soundcloud.com" : BASE + "/api";
    private static final RestAdapter REST_ADAPTER = new RestAdapter.Builder().setEndpoint(API_HOST).build();
    private static final String API_V2_HOST = BASE == null ? "https://api-v2.soundcloud.com" : BASE + "/api-v2";
    private static final RestAdapter REST_ADAPTER_V2 = new RestAdapter.Builder().setEndpoint(API_V2_HOST).build();
    /**
     * The NCS adapter points at the same api-v2 host as REST_ADAPTER_V2, so NCSService paths
     * resolve there.
     */
    private static final RestAdapter REST_ADAPTER_NCS = new RestAdapter.Builder().setEndpoint(API_V2_HOST).build();
    /**
     * Adapters and service proxies are built once at class load, and the same instances are
     * returned to every caller.
     */
    private static final SCService SERVICE = REST_ADAPTER.create(SCService.class);
    private static final SCServiceV2 SERVICE_V2 = REST_ADAPTER_V2.create(SCServiceV2.class);
    private static final NCSService NCS_SERVICE = REST_ADAPTER_NCS.create(NCSService.class);

    public static SCService getService() {
        return SERVICE;
    }

    public static SCServiceV2 getServiceV2() {
        return SERVICE_V2;
    }

    public static NCSService getNcsService() {
        return NCS_SERVICE;
    }
}
