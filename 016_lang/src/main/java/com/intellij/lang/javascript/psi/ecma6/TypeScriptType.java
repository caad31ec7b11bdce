package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type written in TypeScript (or Flow).
 */
public interface TypeScriptType extends JSTypeDeclaration {
  TypeScriptType[] EMPTY_ARRAY = new TypeScriptType[0];
  /**
   * A count of 0 returns the shared EMPTY_ARRAY, so empty results are a single instance.
   */
  com.intellij.util.ArrayFactory<TypeScriptType> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new TypeScriptType[count];
}
