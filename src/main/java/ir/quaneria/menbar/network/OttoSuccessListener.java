/*
 * Wraps each parsed Volley response in a VolleyRequestSuccess event carrying this listener's
 * request id, and posts it on the Otto bus for subscribers.
 */
package ir.quaneria.menbar.network;

import com.android.volley.Response;
import com.squareup.otto.Bus;

public class OttoSuccessListener<T> implements Response.Listener<T>{

	public int requestId;
	private Bus mEventBus;

	public OttoSuccessListener(Bus eventBus, int requestId) {
		this.requestId = requestId;
		this.mEventBus = eventBus;
	}

	@Override
	public void onResponse(T response) {
		VolleyRequestSuccess<T> message = new VolleyRequestSuccess<T>(requestId, response);
		mEventBus.post(message);
	}

}
