// Stand-in for the host IDE's platform: the encodings of files (each file's own charset).
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;

public class EncodingManager {
  private static final EncodingManager INSTANCE = new EncodingManager();

  public static EncodingManager getInstance() {
    return INSTANCE;
  }

  /**
   * Ignores useParentDefaults and gives the file's own charset.
   */
  public Charset getEncoding(VirtualFile file, boolean useParentDefaults) {
    return file == null ? null : file.getCharset();
  }
}
