/*
 * Volley request that fetches a URL with GET and turns the body into an instance of the given
 * class with Gson. Volley calls parseNetworkResponse off the main thread and then deliverResponse
 * with the parsed object, which goes to the listener. A body that can't be decoded or parsed
 * becomes a ParseError for the error listener instead.
 */
package ir.quaneria.menbar.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A GET request whose body is parsed by Gson into the given class. Only @Expose fields are read.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private final Class<T> mClassType;
	private final Response.Listener<T> mListener;

	public GsonRequest(String url, Class<T> classType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mClassType = classType;
		mListener = listener;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and UTF-8 is used when the header
			// names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// parseCacheHeaders lets Volley's cache keep the answer for as long as the response's
			// headers allow.
			return Response.success(mGson.fromJson(json, mClassType), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
