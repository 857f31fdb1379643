/*
 * Volley Gson request whose results are posted on an Otto bus, each tagged with an id taken from a
 * static counter.
 */
package ir.quaneria.menbar.network;

import com.squareup.otto.Bus;

public class OttoGsonRequest<T> extends GsonRequest<T> {
	private static int mIdCounter = 1;

	/**
	 * Field initializers run after the super call but before the increment, so requestId equals
	 * the id given to both listeners. For example, the first request gets 1 and the counter then
	 * becomes 2.
	 */
	public int requestId = mIdCounter;
	
	public OttoGsonRequest(Bus eventBus, String url, Class<T> classType) {
		super(url, classType, new OttoSuccessListener<T>(eventBus, mIdCounter), new OttoErrorListener(eventBus, mIdCounter));
		mIdCounter++;
	}

	
	
}
