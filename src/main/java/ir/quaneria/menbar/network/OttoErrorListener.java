/*
 * Turns a Volley request failure into a VolleyRequestFailed event posted on the Otto bus. The
 * event is tagged with the request id so subscribers can tell which request failed.
 */
package ir.quaneria.menbar.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Bus;

public class OttoErrorListener implements Response.ErrorListener{
	
	public int requestId;
	Bus mEventBus;
	
	public OttoErrorListener(Bus eventBus, int requestId) {
		this.requestId = requestId;
		this.mEventBus = eventBus;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		VolleyRequestFailed message = new VolleyRequestFailed(requestId, error);
		mEventBus.post(message);
	}

}
