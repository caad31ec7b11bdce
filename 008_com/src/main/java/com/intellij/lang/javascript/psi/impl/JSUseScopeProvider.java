package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a declaration can be used from: the scope it is local to, or everywhere.
 */
public final class JSUseScopeProvider {
  private JSUseScopeProvider() { }

  /**
   * The element the declaration (or the code) is local to: the function, the block of a let/const/class, the catch
   * block, the TypeScript namespace, or the file when the file is a module; null for what is global (the top level
   * of a script).
   */
  @Nullable
  public static PsiElement getLexicalScope(@NotNull PsiElement element) {
    boolean blockScoped = isBlockScoped(element);
    for (PsiElement scope = element.getContext(); scope != null; scope = scope.getContext()) {
      if (scope instanceof JSFunction) return scope;
      if (blockScoped && (scope instanceof JSBlockStatement || scope instanceof JSForStatement || scope instanceof JSForInStatement ||
                          scope instanceof JSCatchBlock)) {
        return scope;
      }
      if (scope instanceof TypeScriptModule || scope instanceof JSEmbeddedContent) return scope;
      if (scope instanceof JSFile) return ((JSFile)scope).getModuleStatus() != JSFile.ModuleStatus.NONE ? scope : null;
      if (scope instanceof PsiFile) return null;
    }
    return null;
  }

  private static boolean isBlockScoped(@NotNull PsiElement element) {
    if (element instanceof JSClass) return true;
    if (element instanceof JSVariable) {
      JSVarStatement statement = PsiTreeUtil.getParentOfType(element, JSVarStatement.class, true, JSFunction.class, JSClass.class);
      if (statement != null) return statement.getVarKeyword() != JSVarStatement.VarKeyword.VAR;
    }
    return false;
  }

  /** The element's lexical scope, or its file when it is global. */
  @Nullable
  public static PsiElement getLexicalScopeOrFile(@NotNull PsiElement element) {
    PsiElement scope = getLexicalScope(element);
    return scope != null ? scope : element.getContainingFile();
  }

  /** The element whose text holds every use of the declaration; null when it can be used from other files. */
  @Nullable
  public static PsiElement getUseScopeElement(@NotNull PsiElement element) {
    PsiElement scope = getLexicalScope(element);
    return scope instanceof JSFile ? null : scope;
  }

  /** Where the declaration can be used: the text of its scope, or the whole project for what is global or exported. */
  @NotNull
  public static SearchScope findUseScope(@NotNull PsiElement element) {
    PsiElement scope = getUseScopeElement(element);
    return scope != null ? new LocalSearchScope(scope) : GlobalSearchScope.allScope(element.getProject());
  }
}
