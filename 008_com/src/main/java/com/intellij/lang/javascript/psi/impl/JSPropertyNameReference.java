package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;

/** The name of a property in an object literal ("a" of "{a: 1}", of a shorthand "{a}"): the property declares it. */
public class JSPropertyNameReference extends PsiReferenceBase<JSProperty> {
  public JSPropertyNameReference(@NotNull JSProperty property, @NotNull TextRange rangeInProperty) {
    super(property, rangeInProperty);
  }

  @Override
  public PsiElement resolve() {
    // The reference resolves to the property itself, so the name is its own declaration and never
    // unresolved.
    return getElement();
  }
}
