package ir.quaneria.menbar.network;

import com.android.volley.VolleyError;

/**
 * Bus event carrying the error and the id of the request that failed.
 */
public class VolleyRequestFailed {
	public int requestId;

	public VolleyError error;

	public VolleyRequestFailed(int requestId, VolleyError error) {
		this.requestId = requestId;
		this.error = error;
	}
}
