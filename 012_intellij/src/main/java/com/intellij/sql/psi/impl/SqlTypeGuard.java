package com.intellij.sql.psi.impl;

import com.intellij.openapi.util.RecursionGuard;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlType;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Computes types without going round in circles: a type asked for again while it is being computed
 * (a view over itself, a recursive query) is unknown.
 */
final class SqlTypeGuard {
  private static final RecursionGuard ourGuard = RecursionManager.createGuard("sql.type");

  private SqlTypeGuard() {
  }

  static @NotNull SqlType compute(@NotNull PsiElement element, @NotNull Supplier<? extends SqlType> computation) {
    SqlType type = ourGuard.doPreventingRecursion(element, false, computation::get);
    return type == null ? SqlType.UNKNOWN : type;
  }
}
