/*
 * Builds a replacement JSDoc tag from new text by wrapping it in a doc comment, parsing that in
 * the old tag's context, and taking the parsed comment's first tag.
 */
package com.intellij.lang.javascript.psi.manipulators;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.psi.PsiElement;

public class JSDocTagManipulator extends JSAbstractElementManipulator<JSDocTag> {
  @Override
  protected JSDocTag createTree(String newText, JSDocTag context) {
    final String ToCreate = "/** " + newText + " */";
    PsiElement element = JSChangeUtil.createJSTreeFromTextWithContext(ToCreate, context).getPsi();
    // newText must begin with a tag such as "@param x"; otherwise the tag array is empty and index
    // 0 throws.
    return ((JSDocComment)element).getTags()[0];
  }
}
