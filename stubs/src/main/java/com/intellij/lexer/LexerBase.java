// Stand-in for the host IDE's platform: a lexer base that saves and restores positions by restarting.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
  @Override
  public LexerPosition getCurrentPosition() {
    int offset = getTokenStart();
    int state = getState();
    return new LexerPosition() {
      @Override public int getOffset() { return offset; }
      @Override public int getState() { return state; }
    };
  }

  @Override
  public void restore(LexerPosition position) { start(getBufferSequence(), position.getOffset(), getBufferEnd(), position.getState()); }
}
