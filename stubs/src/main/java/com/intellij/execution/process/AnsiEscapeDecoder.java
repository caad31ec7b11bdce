// Stand-in for the host IDE's platform: the reader of a process's colour codes (this host passes the text as it is).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class AnsiEscapeDecoder {
  private AnsiEscapeDecoder() { }

  /** Takes a process's text with its colour (here: the output kind it came by). */
  public interface ColoredTextAcceptor {
    void coloredTextAvailable(String text, Key attributes);
  }
}
