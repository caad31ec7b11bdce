/*
 * Rebuilds a JSDoc tag value by parsing the new text as the argument of a synthetic "@see" tag in
 * the old value's context and returning that tag's value.
 */
package com.intellij.lang.javascript.psi.manipulators;

import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.psi.PsiElement;

public class JSDocTagValueManipulator extends JSAbstractElementManipulator<JSDocTagValue> {
  @Override
  protected JSDocTagValue createTree(String newText, JSDocTagValue context) {
    @SuppressWarnings("ConstantConditions") PsiElement tag =
      JSChangeUtil.createJSTreeFromTextWithContext("/** @see " + newText + " */", context).getPsi();
    // The first child of the parsed comment is cast to the "@see" tag built above.
    return ((JSDocTag)tag.getChildren()[0]).getValue();
  }
}
