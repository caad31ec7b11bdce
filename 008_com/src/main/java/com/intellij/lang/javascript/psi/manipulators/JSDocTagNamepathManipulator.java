/*
 * Rebuilds a JSDoc namepath by parsing the new text as the name of a synthetic "@typedef {Object}"
 * tag in the old namepath's context and returning that tag's namepath.
 */
package com.intellij.lang.javascript.psi.manipulators;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagNamepath;
import com.intellij.psi.PsiElement;

public class JSDocTagNamepathManipulator extends JSAbstractElementManipulator<JSDocTagNamepath> {
  @Override
  protected JSDocTagNamepath createTree(String newText, JSDocTagNamepath context) {
    @SuppressWarnings("ConstantConditions") PsiElement tag =
      JSChangeUtil.createJSTreeFromTextWithContext("/** @typedef {Object} " + newText + " */", context).getPsi();
    // The parsed comment's first child is taken to be the typedef tag, so newText must fit the
    // namepath slot.
    return ((JSDocTag)tag.getChildren()[0]).getNamepath();
  }
}
