package com.intellij.lang.javascript.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a function: its parameter types, its return type, and its "new" and "this" types.
 */
public interface JSFunctionType extends JSType {
  @NotNull
  List<JSParameterTypeDecorator> getParameters();

  @Nullable
  JSType getReturnType();

  /** The type "new" on the function gives, or null when it is no constructor. */
  @Nullable
  JSType getNewType();

  /** The explicit "this" type ("(this: Foo) => void"), or null. */
  @Nullable
  JSType getThisType();

  /** Whether the function declares generic parameters ("<T>(x: T) => T"). */
  boolean hasGenericArguments();

  /** The same function type with another return type. */
  @NotNull
  JSFunctionType copyWithReturnType(@NotNull JSType newReturnType);

  /** The function declaration the type was built from, or null. */
  @Nullable
  default JSFunctionItem getSourceFunctionItem() {
    // Null when the type has no source element or when that element is not a function item.
    com.intellij.psi.PsiElement element = getSourceElement();
    return element instanceof JSFunctionItem ? (JSFunctionItem)element : null;
  }
}
