package com.intellij.lang.javascript;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Tells minified scripts (a bundle squeezed onto few long lines) from written ones. */
public final class JSMinifiedFileUtil {
  /** Lines of a minified script are this long on average, at least. */
  private static final int MIN_AVERAGE_LINE_LENGTH = 200;
  /** Only the start of the file is looked at. */
  private static final int MAX_BYTES_TO_CHECK = 64 * 1024;

  private JSMinifiedFileUtil() { }

  public static boolean isFileMinified(VirtualFile file, Project project) {
    // A directory is never minified. A file named "*.min.js" is taken as minified without reading
    // it.
    if (file.isDirectory() || file.getName().endsWith(".min.js")) return !file.isDirectory();
    try {
      byte[] bytes = file.contentsToByteArray();
      // Only the first 64 KiB are decoded. A multi-byte character cut at that edge becomes one
      // replacement character, which shifts the count by at most one.
      return isMinified(new String(bytes, 0, Math.min(bytes.length, MAX_BYTES_TO_CHECK), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      // A file that cannot be read counts as not minified.
      return false;
    }
  }

  /** The text's non-empty lines are long on average (a text shorter than one such line is not minified). */
  public static boolean isMinified(CharSequence text) {
    int lines = 0;
    int nonSpace = 0;
    boolean lineHasText = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\n') {
        if (lineHasText) lines++;
        lineHasText = false;
      }
      else if (!Character.isWhitespace(c)) {
        nonSpace++;
        lineHasText = true;
      }
    }
    // The last line may lack a trailing "\n"; it still counts.
    if (lineHasText) lines++;
    // Whitespace is not counted, so indentation does not help. Lines holding only whitespace are
    // not counted. Example: 3 lines with 900 non-space characters average 300, so the text is
    // minified. 2 lines with 399 give 199 (integer division), so it is not. The check lines > 0
    // keeps an empty or all-blank text from dividing by zero.
    return lines > 0 && nonSpace >= MIN_AVERAGE_LINE_LENGTH && nonSpace / lines >= MIN_AVERAGE_LINE_LENGTH;
  }
}
