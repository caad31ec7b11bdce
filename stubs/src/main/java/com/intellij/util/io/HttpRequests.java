// Stand-in for the host IDE's platform: HTTP requests (java.net's connection) with user agent, timeouts, accept and gzip.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public final class HttpRequests {
  private HttpRequests() { }

  public static RequestBuilder request(String url) {
    return new RequestBuilder(url);
  }

  public static RequestBuilder request(com.intellij.util.Url url) {
    return new RequestBuilder(url.toExternalForm());
  }

  /** Changes a connection before it connects (its headers). */
  public interface ConnectionTuner {
    void tune(URLConnection connection) throws IOException;
  }

  /** The server answered with an error status. */
  public static class HttpStatusException extends IOException {
    private final int myStatusCode;
    private final String myUrl;

    public HttpStatusException(String message, int statusCode, String url) {
      super(message);
      myStatusCode = statusCode;
      myUrl = url;
    }

    public int getStatusCode() { return myStatusCode; }

    public String getUrl() { return myUrl; }
  }

  /** An open request: its connection and the body read through it. */
  public interface Request {
    URLConnection getConnection() throws IOException;

    InputStream getInputStream() throws IOException;

    String readString(ProgressIndicator indicator) throws IOException;

    /** The response's body (the indicator, if any, can cancel the reading). */
    byte[] readBytes(ProgressIndicator indicator) throws IOException;
  }

  public interface RequestProcessor<T> {
    T process(Request request) throws IOException;
  }

  static final class RequestImpl implements Request {
    private final RequestBuilder myBuilder;
    private URLConnection myConnection;
    private InputStream myInputStream;

    RequestImpl(RequestBuilder builder) { myBuilder = builder; }

    @Override
    public URLConnection getConnection() throws IOException {
      if (myConnection == null) {
        URLConnection connection = new URL(myBuilder.myUrl).openConnection();
        connection.setConnectTimeout(myBuilder.myConnectTimeout);
        connection.setReadTimeout(myBuilder.myReadTimeout);
        if (myBuilder.myUserAgent != null) connection.setRequestProperty("User-Agent", myBuilder.myUserAgent);
        if (myBuilder.myAccept != null) connection.setRequestProperty("Accept", myBuilder.myAccept);
        if (myBuilder.myGzip) connection.setRequestProperty("Accept-Encoding", "gzip");
        if (myBuilder.myTuner != null) myBuilder.myTuner.tune(connection);
        if (connection instanceof HttpURLConnection) {
          int code = ((HttpURLConnection)connection).getResponseCode();
          if (code >= 400) throw new HttpStatusException("Request failed with status " + code + " (" + myBuilder.myUrl + ")", code, myBuilder.myUrl);
        }
        myConnection = connection;
      }
      return myConnection;
    }

    @Override
    public InputStream getInputStream() throws IOException {
      if (myInputStream == null) {
        URLConnection connection = getConnection();
        InputStream stream = connection.getInputStream();
        myInputStream = "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(stream) : stream;
      }
      return myInputStream;
    }

    @Override
    public String readString(ProgressIndicator indicator) throws IOException {
      // Always UTF-8 here; the platform uses the response's charset.
      return new String(readBytes(indicator), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBytes(ProgressIndicator indicator) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      InputStream in = getInputStream();
      for (int n; (n = in.read(buffer)) > 0; ) {
        if (indicator != null && indicator.isCanceled()) throw new ProcessCanceledException();
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }

    void close() throws IOException {
      if (myInputStream != null) myInputStream.close();
    }
  }
}
