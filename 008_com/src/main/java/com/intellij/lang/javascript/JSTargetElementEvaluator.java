package com.intellij.lang.javascript;

import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitOverloadedAliasElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * What navigation goes to for a found declaration.
 */
public final class JSTargetElementEvaluator {
  private JSTargetElementEvaluator() { }

  /**
   * The element to go to for a target found from the source: the declaration an import alias's overload stands for,
   * else the target itself.
   */
  @NotNull
  public static PsiElement adjustTargetElement(@NotNull PsiElement target, @NotNull PsiElement source) {
    // Only the import alias's overload element is replaced; its getOverload() result is returned
    // as it stands. Every other target comes back unchanged.
    if (target instanceof TypeScriptImplicitOverloadedAliasElement) return ((TypeScriptImplicitOverloadedAliasElement)target).getOverload();
    return target;
  }
}
