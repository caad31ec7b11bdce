package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSFunctionItem;

import org.jetbrains.annotations.NotNull;

/**
 * An implicit element that is a function (a framework's declaration that can be called): the functions of each
 * framework build on it.
 */
public abstract class JSImplicitFunctionImpl extends JSImplicitElementImpl implements JSFunctionItem {
  protected JSImplicitFunctionImpl(@NotNull Builder builder) {
    // Forces the type to Function whatever the builder held. The caller's builder is changed too,
    // so later elements built from it are functions as well.
    super(builder.setType(Type.Function));
  }
}
