// Stand-in for the host IDE's platform: the settings of an HTTP request before it is made.
package com.intellij.util.io;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.IOException;

public class RequestBuilder {
  final String myUrl;
  String myUserAgent;
  String myAccept;
  boolean myGzip = true;
  int myConnectTimeout = 10_000;
  int myReadTimeout = 60_000;
  HttpRequests.ConnectionTuner myTuner;

  RequestBuilder(String url) { myUrl = url; }

  public RequestBuilder userAgent(String userAgent) { myUserAgent = userAgent; return this; }

  /** The host's name as the user agent. */
  public RequestBuilder productNameAsUserAgent() { return userAgent("IDE"); }

  public RequestBuilder tuner(HttpRequests.ConnectionTuner tuner) { myTuner = tuner; return this; }

  public CharSequence readChars() throws IOException { return readString(null); }

  public RequestBuilder accept(String mimeType) { myAccept = mimeType; return this; }

  public RequestBuilder gzip(boolean value) { myGzip = value; return this; }

  public RequestBuilder connectTimeout(int milliseconds) { myConnectTimeout = milliseconds; return this; }

  public RequestBuilder readTimeout(int milliseconds) { myReadTimeout = milliseconds; return this; }

  public <T> T connect(HttpRequests.RequestProcessor<T> processor) throws IOException {
    HttpRequests.RequestImpl request = new HttpRequests.RequestImpl(this);
    try {
      return processor.process(request);
    }
    finally {
      request.close();
    }
  }

  public String readString(ProgressIndicator indicator) throws IOException {
    return connect(request -> request.readString(indicator));
  }

  public String readString() throws IOException { return readString(null); }

  /** The response's body (the indicator, if any, can cancel the reading). */
  public byte[] readBytes(ProgressIndicator indicator) throws IOException {
    return connect(request -> request.readBytes(indicator));
  }
}
