package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "@decorator".
 */
public interface ES6Decorator extends com.intellij.lang.javascript.psi.JSElement {
  /**
   * Shared zero-length array for elements with no decorators.
   */
  ES6Decorator[] EMPTY_ARRAY = new ES6Decorator[0];

  /** The decorator's expression ("Foo" or "Foo(1)" of "@Foo(1)"). */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.javascript.psi.JSExpression getExpression() {
    // The first expression child: for "@Foo(1)" the whole call "Foo(1)", not "Foo".
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.JSExpression.class);
  }

  /** What the decorator decorates (a class, a member, a parameter). */
  default com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner getOwner() {
    // Nearest enclosing owner; null when none encloses the decorator.
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner.class);
  }
}
