package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A doc comment ("/** ... * /"): a comment whose text is parsed into its tags when they are first asked for.
 */
public class JSDocCommentImpl extends LazyParseablePsiElement implements JSDocComment, PsiComment {
  public JSDocCommentImpl(@NotNull IElementType type, CharSequence text) {
    super(type, text);
  }

  @Override
  public JSDocTag[] getTags() {
    List<JSDocTag> tags = new ArrayList<>();
    // Asking for children makes the lazy element parse its text, so the tags exist only after this
    // first walk.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSDocTag) tags.add((JSDocTag)child);
    }
    // Only direct children count; a comment without tags gives an empty array, never null.
    return tags.toArray(new JSDocTag[0]);
  }
}
