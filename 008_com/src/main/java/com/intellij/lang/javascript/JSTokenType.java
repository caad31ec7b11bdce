package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * A token of JavaScript.
 */
public class JSTokenType extends IElementType {
  public JSTokenType(@NotNull String debugName) {
    // Every token belongs to JavascriptLanguage.INSTANCE, whichever dialect lexes it.
    super(debugName, JavascriptLanguage.INSTANCE);
  }
}
