package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declaration in a TypeScript namespace that it does not export can be used only inside the namespace.
 */
public class TypeScriptModuleAccessibilityChecker implements JSAccessibilityChecker {
  public static final TypeScriptModuleAccessibilityChecker INSTANCE = new TypeScriptModuleAccessibilityChecker();

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    return true;
  }

  @Nullable
  @Override
  public String check(@Nullable PsiElement place, @NotNull PsiElement element) {
    // Only TypeScript elements of JSPsiElementBase are checked, and only when there is a place.
    if (place == null || !(element instanceof JSPsiElementBase) || !DialectDetector.isTypeScript(element)) return null;
    PsiElement owner = JSResolveUtil.findParent(element);
    // Only declarations whose owner is a TypeScript namespace are restricted.
    if (!(owner instanceof TypeScriptModule)) return null;
    // The ancestry check is not strict, so a place that is the namespace itself may use the
    // member. Example: "namespace N { const a = 1 }" used as N.a outside N gets the message.
    if (((JSPsiElementBase)element).isExported() || PsiTreeUtil.isAncestor(owner, place, false)) return null;
    return "javascript.module.member.is.not.exported.message";
  }
}
