// Stand-in for the host IDE's platform: a builder that passes every call to another one.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;

public class PsiBuilderAdapter implements PsiBuilder {
  protected final PsiBuilder myDelegate;

  public PsiBuilderAdapter(PsiBuilder delegate) { myDelegate = delegate; }

  @Override public CharSequence getOriginalText() { return myDelegate.getOriginalText(); }
  @Override public void advanceLexer() { myDelegate.advanceLexer(); }
  @Override public IElementType getTokenType() { return myDelegate.getTokenType(); }
  @Override public String getTokenText() { return myDelegate.getTokenText(); }
  @Override public int getCurrentOffset() { return myDelegate.getCurrentOffset(); }
  @Override public boolean eof() { return myDelegate.eof(); }
  @Override public Marker mark() { return myDelegate.mark(); }
  @Override public void error(String messageText) { myDelegate.error(messageText); }
  @Override public IElementType lookAhead(int steps) { return myDelegate.lookAhead(steps); }
  @Override public IElementType rawLookup(int steps) { return myDelegate.rawLookup(steps); }
  @Override public int rawTokenIndex() { return myDelegate.rawTokenIndex(); }
  @Override public int rawTokenTypeStart(int steps) { return myDelegate.rawTokenTypeStart(steps); }
  @Override public void remapCurrentToken(IElementType type) { myDelegate.remapCurrentToken(type); }
  @Override public LighterASTNode getLatestDoneMarker() { return myDelegate.getLatestDoneMarker(); }
  @Override public ASTNode getTreeBuilt() { return myDelegate.getTreeBuilt(); }
  @Override public <T> T getUserData(Key<T> key) { return myDelegate.getUserData(key); }
  @Override public boolean isWhitespaceOrComment(com.intellij.psi.tree.IElementType type) { return myDelegate.isWhitespaceOrComment(type); }
  @Override public <T> void putUserData(Key<T> key, T value) { myDelegate.putUserData(key, value); }
}
