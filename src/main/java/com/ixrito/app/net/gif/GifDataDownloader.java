/*
 * Background task that reads the whole body of a URL into a byte array using the Apache HTTP
 * client. It returns null when the URL is null, when the status is not 200, or when any exception
 * is thrown. getBytesFromUrl reads exactly the advertised content length, or until end of stream
 * when the length is unknown.
 */
package com.ixrito.app.net.gif;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GifDataDownloader extends AsyncTask<String, Void, byte[]> {
  @Override
  protected byte[] doInBackground(String... params) {
    String url = params[0];
    if (url == null) return null;

    byte[] data = null;
    try {
		data = getBytesFromUrl(url);
	} catch (Exception e) {
		// Any exception from the download is logged and swallowed, so the task's result is null.
		Log.e(TAG, "GifDecode OOM: " + url, e);
	}
    return data;
  }

  private static final String TAG = "GifDataDownloader";

  private byte[] getBytesFromUrl(String url) throws IOException {
    DefaultHttpClient client = new DefaultHttpClient();
    HttpGet request = new HttpGet(url);

    HttpResponse response = client.execute(request);
    // An error status (e.g. 404) carries an error page, not the image: the task yields null.
    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
      client.getConnectionManager().shutdown();
      return null;
    }
    HttpEntity entity = response.getEntity();
    long imageLength = entity.getContentLength();
    InputStream is = entity.getContent();

    try {
      ByteArrayOutputStream imageBlob = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      long remaining = imageLength;
      // getContentLength is negative when the length is unknown. In that case the loop runs until
      // read returns -1; otherwise it stops when remaining reaches 0. Example: a length of 20000
      // reads at most 8192, 8192, then 3616 bytes.
      while (imageLength < 0 || remaining > 0) {
        int toRead = imageLength < 0 ? buffer.length : (int) Math.min(buffer.length, remaining);
        int n = is.read(buffer, 0, toRead);
        if (n == -1) {
          if (imageLength < 0) {
            break;
          }
          // With a known length, an early end means a truncated body, so the method fails instead
          // of returning partial bytes.
          throw new EOFException("Unexpected end of stream: " + url);
        }
        imageBlob.write(buffer, 0, n);
        remaining -= n;
      }
      return imageBlob.toByteArray();
    } finally {
      // Runs on both success and failure, closing the stream and shutting down the client's
      // connection manager.
      is.close();
      client.getConnectionManager().shutdown();
    }
  }
}
