// Stand-in for the host IDE's platform: a lexer over a base lexer that may read several base tokens ahead and hand out
// tokens of its own choosing (merged, retyped, split): lookAhead fills a queue of (end offset, type) that advance empties.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class LookAheadLexer extends LexerBase {
  private final Lexer myBaseLexer;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myEnds = new ArrayList<>();
  private int myTokenStart;
  private int myState;

  public LookAheadLexer(Lexer baseLexer) { myBaseLexer = baseLexer; }

  /**
   * This stub ignores capacity; the platform sizes its token queue with it.
   */
  public LookAheadLexer(Lexer baseLexer, int capacity) { this(baseLexer); }

  protected Lexer getBaseLexer() { return myBaseLexer; }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBaseLexer.start(buffer, startOffset, endOffset, initialState);
    myTypes.clear();
    myEnds.clear();
    myTokenStart = startOffset;
    myState = initialState;
    fill();
  }

  private void fill() {
    if (!myTypes.isEmpty()) return;
    myState = myBaseLexer.getState();
    if (myBaseLexer.getTokenType() == null) return;
    // This stub does not check that lookAhead queued a token; the platform's lexer asserts the
    // queue is not empty after it.
    lookAhead(myBaseLexer);
  }

  /** Reads base tokens and queues what this lexer gives for them; by default the next base token as it is. */
  protected void lookAhead(Lexer baseLexer) { advanceLexer(baseLexer); }

  /** Queues the base lexer's current token as it is and moves the base lexer on. */
  protected void advanceLexer(Lexer lexer) { advanceAs(lexer, lexer.getTokenType()); }

  /** Queues the base lexer's current token with the given type and moves the base lexer on. */
  protected void advanceAs(Lexer lexer, IElementType type) {
    addToken(lexer.getTokenEnd(), type);
    lexer.advance();
  }

  protected void addToken(IElementType type) { addToken(myBaseLexer.getTokenEnd(), type); }

  protected void addToken(int endOffset, IElementType type) {
    myTypes.add(type);
    myEnds.add(endOffset);
  }

  /** The number of queued tokens not handed out yet. */
  protected int getCacheSize() { return myTypes.size(); }

  protected IElementType getCachedType(int index) { return myTypes.get(index); }

  protected void replaceCachedType(int index, IElementType type) { myTypes.set(index, type); }

  protected int getCachedEnd(int index) { return myEnds.get(index); }

  protected int getCachedStart(int index) { return index == 0 ? myTokenStart : myEnds.get(index - 1); }

  @Override public IElementType getTokenType() { fill(); return myTypes.isEmpty() ? null : myTypes.get(0); }
  @Override public int getTokenStart() { fill(); return myTypes.isEmpty() ? myBaseLexer.getTokenStart() : myTokenStart; }
  @Override public int getTokenEnd() { fill(); return myTypes.isEmpty() ? myBaseLexer.getTokenEnd() : myEnds.get(0); }

  @Override
  public void advance() {
    fill();
    if (myTypes.isEmpty()) return;
    myTokenStart = myEnds.get(0);
    myTypes.remove(0);
    myEnds.remove(0);
    fill();
  }

  /** The state to restart from at this token: the base lexer's state when the queue was filled (restarting is safe there only). */
  @Override public int getState() { fill(); return myState; }

  @Override public CharSequence getBufferSequence() { return myBaseLexer.getBufferSequence(); }
  @Override public int getBufferEnd() { return myBaseLexer.getBufferEnd(); }
}
