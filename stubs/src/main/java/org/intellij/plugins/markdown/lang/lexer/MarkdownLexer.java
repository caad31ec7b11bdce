// Stand-in for the IDE's Markdown plug-in: lexes Markdown line by line: header lines, fence lines, text lines and line breaks.
package org.intellij.plugins.markdown.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import org.intellij.plugins.markdown.lang.MarkdownElementTypes;

public class MarkdownLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd, myTokenStart, myTokenEnd;
  private IElementType myType;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) {
      myType = null;
      return;
    }
    if (myBuffer.charAt(myTokenStart) == '\n') {
      myType = MarkdownElementTypes.EOL;
      myTokenEnd = myTokenStart + 1;
      return;
    }
    int end = myTokenStart;
    while (end < myEnd && myBuffer.charAt(end) != '\n') end++;
    String line = myBuffer.subSequence(myTokenStart, end).toString().trim();
    // A whole line is one token here; the plug-in's lexer splits lines into finer tokens.
    myType = line.matches("#{1,6}(\\s.*|$)") ? MarkdownElementTypes.HEADER_LINE
             : line.startsWith("```") || line.startsWith("~~~") ? MarkdownElementTypes.FENCE : MarkdownElementTypes.TEXT;
    myTokenEnd = end;
  }

  @Override public IElementType getTokenType() { return myType; }
  @Override public int getTokenStart() { return myTokenStart; }
  @Override public int getTokenEnd() { return myTokenEnd; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }
}
