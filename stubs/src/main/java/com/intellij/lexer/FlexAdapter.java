// Stand-in for the host IDE's platform: adapts a generated lexer to the Lexer interface.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public class FlexAdapter extends LexerBase {
  private final FlexLexer myFlex;
  private IElementType myTokenType;
  private CharSequence myText;
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private int myState;

  public FlexAdapter(FlexLexer flex) { myFlex = flex; }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myFlex.reset(myText, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override public IElementType getTokenType() { locateToken(); return myTokenType; }
  @Override public int getTokenStart() { locateToken(); return myTokenStart; }
  @Override public int getTokenEnd() { locateToken(); return myTokenEnd; }
  @Override public void advance() { locateToken(); myTokenType = null; }
  @Override public CharSequence getBufferSequence() { return myText; }
  @Override public int getBufferEnd() { return myBufferEnd; }
  @Override public int getState() { locateToken(); return myState; }

  protected void locateToken() {
    if (myTokenType != null) return;
    myTokenStart = myTokenEnd;
    myState = myFlex.yystate();
    // Only IOException and Error become a bad token here; the platform's adapter catches any
    // Throwable except cancellation.
    try {
      myTokenType = myFlex.advance();
      myTokenEnd = myTokenType == null ? myBufferEnd : myFlex.getTokenEnd();
      if (myTokenType == null) myTokenStart = myBufferEnd;
    }
    catch (IOException | Error e) {
      // A lexer failure ends the text as one bad token, as the host does.
      myTokenType = com.intellij.psi.TokenType.BAD_CHARACTER;
      myTokenEnd = myBufferEnd;
    }
  }
}
