/*
 * A JSDoc module reference resolves its canonical text through CommonJSUtil's JSDoc comment module
 * lookup, wraps the hits as resolve results and reports the JSDoc module weight.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public class JSDocModuleReference extends JSResolvableModuleReference {

  public JSDocModuleReference(@NotNull PsiElement element, @NotNull String unquotedEscapedModuleName, int offset) {
    super(element, unquotedEscapedModuleName, offset);
  }

  @Override
  protected @NotNull ResolveResult[] doResolve(@NotNull PsiFile psiFile) {
    return JSResolveResult.toResolveResults(CommonJSUtil.resolveJSDocCommentModules(getElement(), getCanonicalText()));
  }

  @Override
  public int getWeight() {
    return JSModuleBaseReference.ModuleTypes.JSDOC_MODULE.weight();
  }
}
