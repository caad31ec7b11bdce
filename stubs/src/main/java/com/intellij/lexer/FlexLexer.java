// Stand-in for the host IDE's platform: the interface of generated finite-automaton lexers.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.io.IOException;

public interface FlexLexer {
  int getTokenEnd();
  IElementType advance() throws IOException;
  void reset(CharSequence buf, int start, int end, int initialState);
  /**
   * Gives 0 unless overridden; in the platform's FlexLexer, yystate is abstract.
   */
  default int yystate() { return 0; }
}
