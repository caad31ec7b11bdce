package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A doc comment's tag: "@name {type} value-or-name-path text".
 */
public class JSDocTagImpl extends JSElementImpl implements JSDocTag {
  public JSDocTagImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Nullable
  @Override
  public JSDocTagValue getValue() {
    // The parser marks at most one word after the type, as a value or a name-path, so at most one
    // of these two is non-null.
    return findChildByClass(JSDocTagValue.class);
  }

  @Nullable
  @Override
  public JSDocTagNamepath getNamepath() {
    // Null when the tag has no word after its type, or when that word was marked as a value.
    return findChildByClass(JSDocTagNamepath.class);
  }
}
