/*
 * Exercises GetJsonObject against the local content server with a ref code that test names as not
 * served, expecting only onError. It then feeds ParseAdApps hand-built JSON: without imageUrl it
 * must fail, and with imageUrl it must build icons from imageUrl plus image while leaving absent
 * fields null.
 */
package com.telrania.bridally.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telrania.bridally.POJO.PlayStorePOJO;
import com.telrania.bridally.TestSupport;
import com.telrania.bridally.json.fetching.GetJsonObject;
import com.telrania.bridally.json.parsing.ParseAdApps;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GetJsonObject's failure path and ParseAdApps' handling of missing fields.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFetchingTest {

    @Test
    public void aRefCodeTheServiceDoesNotHaveEndsInOnError() {
        TestSupport.startContentServer();
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<JSONObject> fetched = new AtomicReference<>();
        // The constructor starts the fetch itself; the callbacks only record what they get, for
        // the polling below.
        new GetJsonObject(4242, new GetJsonObject.OnJsonResponseListener() {
            @Override
            public void onFetched(JSONObject jsonObject, int refCode) {
                fetched.set(jsonObject);
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        // Polls for up to 20000 ms for the error; fetched staying null shows onFetched never ran.
        assertTrue(TestSupport.waitFor(() -> error.get() != null, 20000));
        assertNull(fetched.get());
    }

    @Test
    public void aMissingImageUrlFailsTheParseAndAMissingItemFieldStaysNull() throws Exception {
        AtomicReference<String> failed = new AtomicReference<>();
        AtomicReference<List<PlayStorePOJO>> apps = new AtomicReference<>();
        // One listener serves both parses, so failed, set by the first parse, stays set during the
        // second.
        ParseAdApps.OnJsonParsingListener listener = new ParseAdApps.OnJsonParsingListener() {
            @Override
            public void onFinished(List<PlayStorePOJO> list) {
                apps.set(list);
            }

            @Override
            public void onFailed(String message) {
                failed.set(message);
            }
        };

        // With no imageUrl key the parse reports onFailed at once, before the assertion runs, and
        // never calls onFinished.
        new ParseAdApps(new JSONObject("{\"apps\":[{\"name\":\"A\",\"image\":\"a.png\"}]}"), listener);
        assertNotNull(failed.get());
        assertNull(apps.get());

        // Here item A lacks image and item B lacks appId, yet both stay in the list of two.
        new ParseAdApps(new JSONObject("{\"imageUrl\":\"http://h/img/\",\"apps\":"
                + "[{\"name\":\"A\",\"appId\":\"market://a\"},{\"name\":\"B\",\"image\":\"b.png\"}]}"), listener);
        assertEquals(2, apps.get().size());
        assertNull(apps.get().get(0).getIcon());
        // The icon is imageUrl joined directly with the item's image name.
        assertEquals("http://h/img/b.png", apps.get().get(1).getIcon());
        assertNull(apps.get().get(1).getAppId());
    }
}
