// Stand-in for the host IDE's platform: a reader over a character sequence.
package com.intellij.util.text;

import java.io.Reader;

public class CharSequenceReader extends Reader {
  private final CharSequence myText;
  private int myCurPos;

  public CharSequenceReader(CharSequence text) { myText = text; }

  @Override
  public int read(char[] cbuf, int off, int len) {
    if (myCurPos >= myText.length()) return -1;
    int n = Math.min(len, myText.length() - myCurPos);
    for (int i = 0; i < n; i++) cbuf[off + i] = myText.charAt(myCurPos + i);
    myCurPos += n;
    return n;
  }

  @Override
  public void close() { }
}
