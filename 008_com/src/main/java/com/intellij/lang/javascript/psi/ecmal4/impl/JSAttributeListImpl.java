package com.intellij.lang.javascript.psi.ecmal4.impl;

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
 * The attribute list of a declaration: its modifiers and decorators.
 */
public class JSAttributeListImpl extends JSElementImpl implements JSAttributeList {
  public JSAttributeListImpl(@NotNull IElementType elementType) {
    super(elementType);
  }

  @Override
  protected void accept(@NotNull JSElementVisitor visitor) {
    visitor.visitJSAttributeList(this);
  }

  /** Whether the list holds the modifier token. */
  public boolean hasModifier(@NotNull IElementType modifier) {
    // Looks only at direct children of the list, so a token nested deeper does not count.
    return findChildByType(modifier) != null;
  }

  @Override
  public boolean hasModifier(@NotNull ModifierType modifier) {
    switch (modifier) {
      case STATIC: return hasModifier(JSTokenTypes.STATIC_KEYWORD);
      case ABSTRACT: return hasModifier(JSTokenTypes.ABSTRACT_KEYWORD);
      case READONLY: return hasModifier(JSTokenTypes.READONLY_KEYWORD);
      // An async keyword counts whether it is a child of the list or of the list's owner, so both
      // placements read as ASYNC.
      case ASYNC: return hasModifier(JSTokenTypes.ASYNC_KEYWORD) || getParent() != null && getParent().getNode().findChildByType(JSTokenTypes.ASYNC_KEYWORD) != null;
      case FINAL: return hasModifier(JSTokenTypes.FINAL_KEYWORD);
      case EXPORT: return hasModifier(JSTokenTypes.EXPORT_KEYWORD);
      case DEFAULT: return hasModifier(JSTokenTypes.DEFAULT_KEYWORD);
      case OVERRIDE: return hasModifier(JSTokenTypes.OVERRIDE_KEYWORD);
      case DYNAMIC: return hasModifier(JSTokenTypes.DYNAMIC_KEYWORD);
      case NATIVE: return hasModifier(JSTokenTypes.NATIVE_KEYWORD);
      case DECLARE: return hasModifier(JSTokenTypes.DECLARE_KEYWORD);
      // A generator has no keyword of its own. It is the "*" token on the owner, so a list without
      // a parent is never a generator.
      case GENERATOR: return getParent() != null && getParent().getNode().findChildByType(JSTokenTypes.MULT) != null;
      // Any ModifierType without a case here reads false.
      default: return false;
    }
  }

  @Override
  public com.intellij.lang.javascript.psi.ecmal4.JSConditionalCompileVariableReference getConditionalCompileVariableReference() {
    // Null when the list holds no such child.
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.ecmal4.JSConditionalCompileVariableReference.class);
  }

  @Nullable
  @Override
  public AccessType getExplicitAccessType() {
    // The checks run in this order, so a list with two access keywords reports the first one met
    // here: private, then protected, then public, then internal.
    if (hasModifier(JSTokenTypes.PRIVATE_KEYWORD)) return AccessType.PRIVATE;
    if (hasModifier(JSTokenTypes.PROTECTED_KEYWORD)) return AccessType.PROTECTED;
    if (hasModifier(JSTokenTypes.PUBLIC_KEYWORD)) return AccessType.PUBLIC;
    if (hasModifier(JSTokenTypes.INTERNAL_KEYWORD)) return AccessType.PACKAGE_LOCAL;
    return null;
  }

  /** The written access, else package-local in ActionScript and public elsewhere. */
  @NotNull
  @Override
  public AccessType getAccessType() {
    AccessType explicit = getExplicitAccessType();
    if (explicit != null) return explicit;
    com.intellij.lang.javascript.DialectOptionHolder dialect = com.intellij.lang.javascript.DialectDetector.dialectOfElement(this);
    // A dialect that cannot be detected counts as non-ActionScript and gives PUBLIC.
    return dialect != null && dialect.isECMA4 ? AccessType.PACKAGE_LOCAL : AccessType.PUBLIC;
  }

  @NotNull
  @Override
  public ES6Decorator[] getDecorators() {
    return findChildrenByClass(ES6Decorator.class);
  }

  /** The first name token of the list that is no modifier: an ActionScript namespace. */
  @Nullable
  @Override
  public String getNamespace() {
    // Walks direct child nodes in text order. Modifiers are keyword tokens, so the first
    // IDENTIFIER token is taken, e.g. "ns" in "ns function f()". Null when there is none.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.IDENTIFIER) return child.getText();
    }
    return null;
  }
}
