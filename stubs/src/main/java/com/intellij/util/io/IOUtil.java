// Stand-in for the host IDE's platform: strings in index and stub data (the data streams' modified UTF-8).
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class IOUtil {
  private IOUtil() { }

  /**
   * Strings over 65535 encoded bytes throw here; the platform's does not.
   */
  public static void writeUTF(DataOutput out, String value) throws IOException { out.writeUTF(value); }

  public static String readUTF(DataInput in) throws IOException { return in.readUTF(); }
}
