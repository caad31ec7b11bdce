// Stand-in for the host IDE's platform: stream helpers.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {
  private StreamUtil() { }

  /** Every byte left in the stream (the stream stays open). */
  public static byte[] loadFromStream(InputStream stream) throws IOException {
    return stream.readAllBytes();
  }
}
