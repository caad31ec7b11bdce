package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.*;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.*;
import com.intellij.lang.javascript.psi.ecma6.*;
import com.intellij.lang.javascript.psi.ecmal4.*;
import com.intellij.lang.javascript.psi.impl.*;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "`text ${expression}`".
 */
public class JSStringTemplateExpressionImpl extends JSExpressionImpl implements JSStringTemplateExpression {
  public JSStringTemplateExpressionImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSStringTemplateExpression(this);
  }

  @NotNull
  @Override
  public JSExpression[] getArguments() {
    // These are the embedded expressions in source order. The literal parts are tokens, not
    // expressions, so they are not included.
    return findChildrenByClass(JSExpression.class);
  }

  @NotNull
  @Override
  public com.intellij.openapi.util.TextRange[] getStringRanges() {
    java.util.List<com.intellij.openapi.util.TextRange> ranges = new java.util.ArrayList<>();
    int start = getNode().getStartOffset();
    // Only direct children of type STRING_TEMPLATE_PART count. A template with none gives an empty
    // array.
    for (com.intellij.lang.ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == com.intellij.lang.javascript.JSTokenTypes.STRING_TEMPLATE_PART) {
        // Ranges are made relative to this expression: a part at file offsets 12..17, in a
        // template starting at 10, becomes 2..7.
        ranges.add(child.getTextRange().shiftRight(-start));
      }
    }
    return ranges.toArray(new com.intellij.openapi.util.TextRange[0]);
  }
}
