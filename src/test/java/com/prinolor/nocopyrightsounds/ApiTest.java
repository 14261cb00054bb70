/*
 * Runs requests through the app's own Retrofit services and checks their answers. reply turns a
 * callback request into a plain return value by idling until a callback fills a one-slot array, so
 * each test can read results in line. The tests cover paging of the label's uploads, a genre
 * chart's order and a case-insensitive search. They also check that an unknown client id gets 401
 * from all three services, and that a 401 while loading the top list leads the app to activate the
 * newer Remote Config id, after which a pull-to-refresh loads.
 */
package com.prinolor.nocopyrightsounds;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinolor.nocopyrightsounds.activity.MusicWithOptionActivity;
import com.prinolor.nocopyrightsounds.entity.Chart;
import com.prinolor.nocopyrightsounds.entity.ChartItem;
import com.prinolor.nocopyrightsounds.entity.Track;
import com.prinolor.nocopyrightsounds.entity.TrackCollection;
import com.prinolor.nocopyrightsounds.entity.TrackSearchResult;
import com.prinolor.nocopyrightsounds.service.SoundCloud;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.prinolor.nocopyrightsounds.TrackListTest.count;
import static org.junit.Assert.assertEquals;

/**
 * The API stand-in through the app's own Retrofit services (issue 5), and job 35: a 401 makes the
 * app fetch and activate Remote Config, and later calls use the new client id.
 */
public class ApiTest extends AppTestBase {

    /** One request of the app's services; its result, or the RetrofitError. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object reply(Consumer<Callback> request) {
        // A one-element array lets the anonymous callback store its value where this method can
        // read it. Success and failure both write into the same slot.
        Object[] out = new Object[1];
        request.accept(new Callback<Object>() {
            @Override
            public void success(Object t, Response response) {
                out[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                out[0] = error;
            }
        });
        // The wait ends at the first non-null value, whether that is the result or the
        // RetrofitError.
        idleUntil("the reply", () -> out[0] != null);
        return out[0];
    }

    private static List<String> ids(List<Track> tracks) {
        List<String> ids = new ArrayList<>();
        for (Track t : tracks) {
            ids.add(t.getId());
        }
        return ids;
    }

    private static List<Track> uploads(int offset, int limit) {
        // offset and limit are passed straight to getAllPrinoLor; the reply is cast to
        // TrackCollection.
        return ((TrackCollection) reply(cb -> SoundCloud.getNcsService().getAllPrinoLor(CLIENT_ID, offset, limit, cb))).getTracks();
    }

    @Test
    public void pagesChartsAndSearchFilter() {
        // Pages of 4 continue one another up to the label's 10 uploads; past the end is empty.
        List<String> paged = new ArrayList<>();
        paged.addAll(ids(uploads(0, 4)));
        paged.addAll(ids(uploads(4, 4)));
        paged.addAll(ids(uploads(8, 4)));
        // Pages at offsets 0, 4 and 8 return 4, 4 and 2 ids. Joined, they must equal the single
        // page of 20, which proves there is no gap or overlap.
        assertEquals(ids(uploads(0, 20)), paged);
        assertEquals(10, paged.size());
        // Offset 10 equals the upload count, so the page is empty.
        assertEquals(0, uploads(10, 4).size());

        // A genre's trending chart holds only that genre, most liked first.
        Chart chart = (Chart) reply(cb -> SoundCloud.getServiceV2().getHotMusicByGenre(CLIENT_ID, "soundcloud:genres:pop", 0, 20, cb));
        List<Integer> likes = new ArrayList<>();
        for (ChartItem item : chart.getChartItems()) {
            likes.add(item.getTrack().getLikesCount());
        }
        // The likes appear in the chart's order and decrease: 33100, then 26400, then 900.
        assertEquals("[33100, 26400, 900]", likes.toString());

        // q matches title or user name, case-insensitively.
        TrackSearchResult found = (TrackSearchResult) reply(cb -> SoundCloud.getServiceV2().searchTrack(CLIENT_ID, "KESTREL", 0, 20, cb));
        // The upper-case query still finds these four ids, and the total matches the list size.
        assertEquals("[1014, 1015, 1016, 1017]", ids(found.getTracks()).toString());
        assertEquals(4, found.getTotalResults());
    }

    @Test
    public void unknownClientIdGets401OnEveryHost() {
        // The same "stale" id is sent to the v1, v2 and NCS services; each RetrofitError carries
        // the HTTP response with its status.
        RetrofitError v1 = (RetrofitError) reply(cb -> SoundCloud.getService().getTrackFullInfo("stale", "1001", cb));
        RetrofitError v2 = (RetrofitError) reply(cb -> SoundCloud.getServiceV2().searchTrack("stale", "night", 0, 20, cb));
        RetrofitError ncs = (RetrofitError) reply(cb -> SoundCloud.getNcsService().getTopPrinoLor("stale", 0, 4, cb));
        assertEquals(401, v1.getResponse().getStatus());
        assertEquals(401, v2.getResponse().getStatus());
        assertEquals(401, ncs.getResponse().getStatus());
    }

    @Test
    public void unauthorizedActivatesTheNewClientId() throws Exception {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // "stale" is fetched and activated first. CLIENT_ID is then written but not fetched, so
        // the app starts with the stale id.
        writeRemoteConfig("stale");
        config.fetch(0);
        config.activateFetched();
        writeRemoteConfig(CLIENT_ID);

        MusicWithOptionActivity activity = TrackListTest.openTopList();
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rvMusic);
        SwipeRefreshLayout sw = (SwipeRefreshLayout) activity.findViewById(R.id.swMusic);
        // The config reports CLIENT_ID only after the app has fetched and activated it in reaction
        // to its 401.
        idleUntil("the 401 activates the fetched id", () -> CLIENT_ID.equals(config.getString("new_soundcloud_client_id")));
        idleUntil("the failed load ends", () -> !sw.isRefreshing());
        // The first load used the stale id, so the list stays empty.
        assertEquals(0, count(rv));

        // The pull starts a new load, which reads the new id and must fill 20 rows.
        TrackListTest.pull(sw);
        idleUntil("the next call, with the new id, loads", () -> count(rv) == 20 && !sw.isRefreshing());
    }
}
