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
 * "name: target" in an object pattern.
 */
public class JSDestructuringPropertyImpl extends JSElementImpl implements JSDestructuringProperty, com.intellij.psi.PsiNameIdentifierOwner {
  public JSDestructuringPropertyImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  /** The property name before ":", or the shorthand variable's name. */
  @Nullable
  @Override
  public String getName() {
    // The scan stops at ":", so the target after the colon never supplies the name. A shorthand
    // variable is returned first, then an identifier or keyword ("{default: d}" gives "default"),
    // then an unquoted string ("{'a-b': x}" gives "a-b"). Anything else gives null.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == com.intellij.lang.javascript.JSTokenTypes.COLON) break;
      if (child.getPsi() instanceof com.intellij.lang.javascript.psi.JSVariable) return ((com.intellij.lang.javascript.psi.JSVariable)child.getPsi()).getName();
      if (child.getElementType() == com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER || com.intellij.lang.javascript.JSKeywordSets.isKeyword(child.getElementType())) {
        return child.getText();
      }
      if (com.intellij.lang.javascript.JSTokenTypes.STRING_LITERALS.contains(child.getElementType())) {
        return com.intellij.lang.javascript.JSStringUtil.unquoteAndUnescapeString(child.getText());
      }
    }
    return null;
  }

  @Nullable
  @Override
  public com.intellij.lang.javascript.psi.JSInitializerOwner getDestructuringElement() {
    // A variable child comes first. Otherwise the owner of a nested pattern is used, when that
    // owner takes an initializer; null if neither exists.
    com.intellij.lang.javascript.psi.JSInitializerOwner variable = JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.JSVariable.class);
    if (variable != null) return variable;
    com.intellij.lang.javascript.psi.JSDestructuringContainer pattern = JSDeclarationImplUtil.findChild(this, com.intellij.lang.javascript.psi.JSDestructuringContainer.class);
    return pattern != null && pattern.getParent() instanceof com.intellij.lang.javascript.psi.JSInitializerOwner ? (com.intellij.lang.javascript.psi.JSInitializerOwner)pattern.getParent() : null;
  }

  @Override
  public JSDestructuringPropertyReference getReference() {
    PsiElement name = getNameIdentifier();
    if (name == null) return null;
    // The range is made relative to this element: with the element at 100 and the name at
    // 101..102, it becomes 1..2.
    return new JSDestructuringPropertyReference(this, name.getTextRange().shiftRight(-getTextRange().getStartOffset()));
  }

  /** The property's name token (the identifier before ":", or the shorthand's), if it is one. */
  @Nullable
  @Override
  public PsiElement getNameIdentifier() {
    PsiElement name = getFirstChild();
    // Only an identifier as first child counts. A string or keyword name gives null, and then
    // there is no reference.
    return name == null || name.getNode().getElementType() != com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER ? null : name;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws com.intellij.util.IncorrectOperationException {
    JSPsiImplUtils.setName(getNode(), name);
    return this;
  }
}
