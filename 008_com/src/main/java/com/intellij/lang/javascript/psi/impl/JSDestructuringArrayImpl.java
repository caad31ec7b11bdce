package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "[a, , b]" as a pattern.
 */
public class JSDestructuringArrayImpl extends JSElementImpl implements JSDestructuringArray {
  public JSDestructuringArrayImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSDestructuringArray(this);
  }

  /**
   * One slot per position: "[a, , b]" gives [a, null, b], "[, a]" gives [null, a], and "[a, ...r]"
   * gives [a].
   */
  @NotNull
  @Override
  public com.intellij.lang.javascript.psi.JSInitializerOwner[] getElements() {
    java.util.List<com.intellij.lang.javascript.psi.JSInitializerOwner> result = new java.util.ArrayList<>();
    boolean sawElement = false;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      PsiElement psi = child.getPsi();
      // A comma with no element since the previous comma marks a hole. A trailing comma adds
      // nothing, so "[a, ]" gives [a].
      if (child.getElementType() == com.intellij.lang.javascript.JSTokenTypes.COMMA) {
        if (!sawElement) result.add(null);
        sawElement = false;
      }
      else if (psi instanceof com.intellij.lang.javascript.psi.JSInitializerOwner && !(psi instanceof com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement)) {
        result.add((com.intellij.lang.javascript.psi.JSInitializerOwner)psi);
        sawElement = true;
      }
      else if (psi instanceof com.intellij.lang.javascript.psi.JSDestructuringContainer) {
        // A nested pattern fills its position with null but still counts as an element, so "[[x],
        // y]" gives [null, y].
        result.add(null);
        sawElement = true;
      }
    }
    return result.toArray(new com.intellij.lang.javascript.psi.JSInitializerOwner[0]);
  }
}
