package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "name: target" in an object pattern.
 */
public interface JSDestructuringProperty extends JSElement {
  /** The property's name ("b" of "{b: c}", "a" of "{a}"). */
  @Nullable
  String getName();

  /** Whether it is the rest "...r". */
  default boolean isRest() {
    // The default says no; a rest property has to override this to be told apart from "name:
    // target".
    return false;
  }

  /** What the property's value goes to: the variable or the nested pattern. */
  @Nullable
  JSInitializerOwner getDestructuringElement();
}
