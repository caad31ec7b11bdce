// Stand-in for the host IDE's platform: the statistics log's settings; anonymizing hashes a value (SHA-256, hex) so it is not sent.
package com.intellij.internal.statistic.eventLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class EventLogConfiguration {
  public static final EventLogConfiguration INSTANCE = new EventLogConfiguration();

  private EventLogConfiguration() { }

  /** The hash of the value; an empty value stays empty. */
  public String anonymize(String data) {
    if (data == null || data.isEmpty()) return data;
    try {
      StringBuilder result = new StringBuilder();
      // No salt is mixed in here, unlike the platform's anonymizing.
      for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))) result.append(String.format("%02x", b));
      return result.toString();
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
