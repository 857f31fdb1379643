/*
 * Tests OttoGsonRequest without a network. The answer helper feeds a body through
 * parseNetworkResponse and then the matching delivery method, and the test, registered on the bus,
 * records each event posted. One case checks that a JSON array becomes models inside a success
 * event that carries the request's id. The other checks that text which isn't JSON becomes a
 * failure event with a ParseError, and that each new request takes the next id.
 */
package ir.quaneria.menbar.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ir.quaneria.menbar.model.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OttoGsonRequestTest {

    private final List<Object> mEvents = new ArrayList<>();

    @Subscribe
    public void onSuccess(VolleyRequestSuccess<?> event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onFailure(VolleyRequestFailed event) {
        mEvents.add(event);
    }

    private <T> void answer(OttoGsonRequest<T> request, String body) {
        // Mirrors Volley's dispatch: a successful parse goes to deliverResponse, and anything else
        // goes to deliverError.
        Response<T> response = request.parseNetworkResponse(new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
        if (response.isSuccess()) request.deliverResponse(response.result);
        else request.deliverError(response.error);
    }

    @Test
    public void aJsonArrayBecomesModelsPostedWithTheRequestsId() {
        Bus bus = new Bus();
        bus.register(this);
        OttoGsonRequest<Collection[]> request = new OttoGsonRequest<>(bus, "http://api.example/api/collections/", Collection[].class);
        // The test expects sokhanran_title to stay null even though the JSON has it, so Gson has
        // to skip that field when parsing.
        answer(request, "[{\"id\": 35, \"title\": \"تفسیر\", \"sokhanran\": \"http://api.example/api/sokhanrans/2/\", \"sokhanran_title\": \"x\"}]");

        VolleyRequestSuccess<?> event = (VolleyRequestSuccess<?>) mEvents.get(0);
        assertEquals(request.requestId, event.requestId);
        Collection collection = ((Collection[]) event.response)[0];
        assertEquals(35, collection.getUniqueId());
        assertEquals("تفسیر", collection.getTitle());
        assertNull(collection.getSokhanran_title());
    }

    @Test
    public void badJsonIsAFailurePostedWithTheRequestsId() {
        Bus bus = new Bus();
        bus.register(this);
        OttoGsonRequest<Collection[]> first = new OttoGsonRequest<>(bus, "http://api.example/api/collections/", Collection[].class);
        // first is never answered; it is only there so that second's id can be checked as one more
        // than first's.
        OttoGsonRequest<Collection[]> second = new OttoGsonRequest<>(bus, "http://api.example/api/collections/", Collection[].class);
        answer(second, "{not json");

        VolleyRequestFailed event = (VolleyRequestFailed) mEvents.get(0);
        assertEquals(second.requestId, event.requestId);
        assertEquals(first.requestId + 1, second.requestId);
        // Gson's syntax error reaches the bus wrapped as Volley's ParseError.
        assertTrue(event.error instanceof ParseError);
    }
}
