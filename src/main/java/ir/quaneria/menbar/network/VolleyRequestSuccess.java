/*
 * Event posted on the Otto bus that carries a successful response and its request id.
 */
package ir.quaneria.menbar.network;

public class VolleyRequestSuccess<T> {
	public int requestId;
	
	public T response;
	
	public VolleyRequestSuccess(int requestId, T response) {
		this.requestId = requestId;
		this.response = response;
	}
}
