// Stand-in for the host IDE's platform: walks the tokens an editor highlighter gives, each with its attribute keys.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;

/**
 * retreat() throws by default in this stub, while every iterator of the platform's interface can
 * step back.
 */
public interface HighlighterIterator {
  int getStart();
  int getEnd();
  IElementType getTokenType();
  TextAttributesKey[] getTextAttributesKeys();
  void advance();
  /** Steps back to the token before. */
  default void retreat() { throw new UnsupportedOperationException("this iterator only advances"); }
  boolean atEnd();
}
