// Stand-in for the host IDE's platform: the reader of a process's colour codes (this host passes the text as it is).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class AnsiEscapeDecoder {
  private static final java.util.regex.Pattern ESCAPE = java.util.regex.Pattern.compile("\u001B\\[[0-9;]*[A-Za-z]");

  public AnsiEscapeDecoder() { }

  /** Hands the text's pieces between its colour codes to the acceptor (the codes themselves are dropped), each of the output kind. */
  public void escapeText(String text, Key outputType, ColoredTextAcceptor acceptor) {
    java.util.regex.Matcher matcher = ESCAPE.matcher(text);
    int start = 0;
    while (matcher.find()) {
      if (matcher.start() > start) acceptor.coloredTextAvailable(text.substring(start, matcher.start()), outputType);
      start = matcher.end();
    }
    if (start < text.length()) acceptor.coloredTextAvailable(text.substring(start), outputType);
  }

  /** Takes a process's text with its colour (here: the output kind it came by). */
  public interface ColoredTextAcceptor {
    void coloredTextAvailable(String text, Key attributes);
  }
}
