package com.ixrito.app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrito.app.Application;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.util.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Base of the content handlers. Each handler names its server addresses through the URL getters;
 * this class speaks the shared protocol with them through one Volley queue, so every listener call
 * arrives on the main thread. The server base is the one configured in Settings (see
 * getUrlBaseIntern); a handler falls back to its built-in base only when none is configured.
 */
public abstract class ContentHandler {

    private static final String URL_COMMENT = "phpScripts/comment.php";
    private static RequestQueue sQueue;

    protected Context mContext;
    protected ContentListener mListener;
    protected RequestQueue mQueue;
    protected Application mApplication;
    /**
     * How many more times this handler retries a request after a timeout or server error.
     */
    protected int QUERY_AGAIN = 1;
    private boolean mUseBackupUrl;

    public interface ContentListener {
        void onContentReceived(ContentResult _result);

        void onContentError(ContentResult _result);

        void onNetworkError();

        void onUploaded();
    }

    public interface CommentResultListener {
        /**
         * _result is null when the request failed.
         */
        void onCommentReceived(CommentResult _result);
    }

    public ContentHandler(Context _context, ContentListener _listener) {
        mContext = _context;
        mListener = _listener;
        mApplication = (Application) _context.getApplicationContext();
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(mApplication);
        }
        mQueue = sQueue;
    }

    public static ContentHandler createContentHandler(Context _context, ContentListener _listener) {
        return BuildFlavor.getInstance().getContentHandler(_context, _listener);
    }

    protected abstract String getUrlBase();

    protected abstract String getUrlConfig();

    protected abstract String getUrlUserUpload();

    protected abstract String getUrlRegisterOnServer();

    protected abstract String getUrlSettings();

    protected abstract String getUrlAdSettings();

    protected abstract String getUrlItems();

    protected abstract String getUrlUpdateLols();

    protected abstract String getUrlUpdateViewed();

    protected abstract String getUrlUpdateViewedBatched();

    /**
     * The configured server base (ending in '/'): Settings.serverUrlBase, or Settings.serverUrlBackup
     * after toggleBackupUrl() when a backup is configured. Null only when nothing is configured.
     */
    protected String getUrlBaseIntern() {
        String backup = Settings.serverUrlBackup.get();
        return mUseBackupUrl && backup != null ? backup : Settings.serverUrlBase.get();
    }

    /**
     * Switches this handler between the configured base and the configured backup.
     */
    protected void toggleBackupUrl() {
        mUseBackupUrl = !mUseBackupUrl;
    }

    protected void addRetryPolicy(Request<?> _request) {
        _request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Fetches the handler's config file when it has one and no server base is configured yet, and
     * stores the addresses it names: {"serverUrlBase":"http://...","serverUrlBackup":"http://..."}.
     */
    public void loadConfig() {
        if (getUrlConfig() != null && Settings.serverUrlBase.get() == null) {
            add(new GsonRequest<JsonObject>(Request.Method.GET, getUrlConfig(), JsonObject.class,
                    new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject _config) {
                            if (_config != null && _config.has("serverUrlBase")) {
                                Settings.serverUrlBase.set(_config.get("serverUrlBase").getAsString());
                                if (_config.has("serverUrlBackup")) {
                                    Settings.serverUrlBackup.set(_config.get("serverUrlBackup").getAsString());
                                }
                            }
                        }
                    }, null) {
            });
        }
    }

    /**
     * The listener gets the server's settings, or null when the request failed.
     */
    public void getSettings(Response.Listener<SettingsResult> _listener) {
        String url = String.format(getUrlSettings(), Locale.getDefault().getLanguage());
        add(new GsonRequest<SettingsResult>(Request.Method.GET, url, SettingsResult.class, _listener, answerNull(_listener)) {
        });
    }

    /**
     * The listener gets the server's ad settings, or null when the request failed.
     */
    public void getAdSettings(Response.Listener<AdSettingsResult> _listener) {
        String url = String.format(getUrlAdSettings(), Locale.getDefault().getCountry());
        add(new GsonRequest<AdSettingsResult>(Request.Method.GET, url, AdSettingsResult.class, _listener, answerNull(_listener)) {
        });
    }

    /**
     * Asks for _amount items after the first _lastItemId ones (null: from the start) of the list
     * _type (100 new, 200 most viewed, 300 most shared). The page goes to onContentReceived, a
     * failure to onNetworkError. The returned request can be given to stopRequest.
     */
    public GsonRequest<ContentResult> getItems(String _lastItemId, int _amount, int _type, int _sort) {
        String url = String.format(getUrlItems(), _lastItemId, _amount, Locale.getDefault().getLanguage(), _type);
        GsonRequest<ContentResult> request = new GsonRequest<ContentResult>(Request.Method.GET, url, ContentResult.class,
                new Response.Listener<ContentResult>() {
                    @Override
                    public void onResponse(ContentResult _result) {
                        if (mListener != null) {
                            mListener.onContentReceived(_result);
                        }
                    }
                }, networkError()) {
        };
        add(request);
        return request;
    }

    /**
     * Sends the file behind _uri as the request body. Success goes to onUploaded, failure to
     * onNetworkError.
     */
    public void upload(String _title, int _type, Uri _uri, String _userName) {
        byte[] data;
        try {
            InputStream in = mContext.getContentResolver().openInputStream(_uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            in.close();
            data = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onNetworkError();
            }
            return;
        }
        String url = String.format(getUrlUserUpload(), _userName, _type, _title);
        post(url, data, "application/octet-stream", JsonObject.class, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject _response) {
                if (mListener != null) {
                    mListener.onUploaded();
                }
            }
        }, networkError());
    }

    /**
     * Sends the collected views and lols to the server; nobody waits for the answer.
     */
    public void update(UpdateRequest _request) {
        post(getUrlUpdateViewedBatched(), json(_request), "application/json; charset=utf-8", JsonObject.class, null, null);
    }

    /**
     * Sends a new comment, or a like or report of one, to the base's comment script.
     */
    public void sendComment(CommentRequest _request, final CommentResultListener _listener) {
        post(getUrlBase() + URL_COMMENT, json(_request), "application/json; charset=utf-8", CommentResult.class,
                new Response.Listener<CommentResult>() {
                    @Override
                    public void onResponse(CommentResult _result) {
                        _listener.onCommentReceived(_result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError _error) {
                        _error.printStackTrace();
                        _listener.onCommentReceived(null);
                    }
                });
    }

    public void stopRequest(GsonRequest<ContentResult> _request) {
        _request.cancel();
    }

    /**
     * Cancels the requests this handler has sent through this class.
     */
    public void onDestroy() {
        mQueue.cancelAll(this);
    }

    private void add(Request<?> _request) {
        addRetryPolicy(_request);
        _request.setTag(this);
        mQueue.add(_request);
    }

    private <T> void post(String _url, final byte[] _body, final String _contentType, Class<T> _class,
                          Response.Listener<T> _listener, Response.ErrorListener _errorListener) {
        add(new GsonRequest<T>(Request.Method.POST, _url, _class, _listener, _errorListener) {
            @Override
            public byte[] getBody() {
                return _body;
            }

            @Override
            public String getBodyContentType() {
                return _contentType;
            }
        });
    }

    private static byte[] json(Object _object) {
        return new Gson().toJson(_object).getBytes(Charset.forName("UTF-8"));
    }

    /**
     * Tells this handler's listener of a failed request.
     */
    private Response.ErrorListener networkError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError _error) {
                _error.printStackTrace();
                if (mListener != null) {
                    mListener.onNetworkError();
                }
            }
        };
    }

    private static <T> Response.ErrorListener answerNull(final Response.Listener<T> _listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError _error) {
                _error.printStackTrace();
                _listener.onResponse(null);
            }
        };
    }
}
