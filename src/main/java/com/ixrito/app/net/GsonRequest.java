package com.ixrito.app.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

/**
 * Volley request whose UTF-8 reply is parsed by Gson into the given class. An empty reply gives
 * null, a reply that isn't valid JSON for the class a ParseError.
 */
public class GsonRequest<T> extends Request<T> {
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;

    public GsonRequest(int _method, String _url, Class<T> _class, Response.Listener<T> _listener, Response.ErrorListener _errorListener) {
        super(_method, _url, _errorListener);
        mClass = _class;
        mListener = _listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse _response) {
        try {
            String json = new String(_response.data, Charset.forName("UTF-8"));
            return Response.success(new Gson().fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(_response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T _response) {
        if (mListener != null) {
            mListener.onResponse(_response);
        }
    }
}
