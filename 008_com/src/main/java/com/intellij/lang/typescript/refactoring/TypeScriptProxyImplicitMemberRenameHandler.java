/*
 * Handles rename when the reference at the caret resolves only to TypeScriptProxyImplicitElement
 * instances. getElements resolves that reference. isAvailableOnDataContext, and isRenaming through
 * it, accept only a TypeScript JSFile whose results are non-empty and all proxies. invoke renames
 * the parent of the first proxy through the standard PSI element rename flow, while the
 * element-array invoke does nothing.
 */
package com.intellij.lang.typescript.refactoring;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class TypeScriptProxyImplicitMemberRenameHandler implements RenameHandler {
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    final Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);

    if (editor == null || file == null) return false;
    if (!(file instanceof JSFile) || !DialectDetector.isTypeScript(file)) {
      return false;
    }

    ResolveResult[] elements = getElements(editor);
    // A result whose getElement() is null fails the instanceof test, so a single unresolved result
    // makes the handler unavailable.
    return elements.length >= 1 && Arrays.stream(elements).map(e -> e.getElement()).allMatch(e -> e instanceof TypeScriptProxyImplicitElement);
  }

  private static ResolveResult[] getElements(Editor editor) {
    final PsiReference reference = TargetElementUtil.findReference(editor);
    // Only a reference that findReferenceOfClass maps to a JSReferenceExpression is resolved; any
    // other reference, or none at the caret, yields the empty array.
    final JSReferenceExpression contextParent = JSPsiImplUtils.findReferenceOfClass(reference, JSReferenceExpression.class);
    if (contextParent != null) {
      return contextParent.multiResolve(false);
    }
    return ResolveResult.EMPTY_ARRAY;
  }

  public boolean isRenaming(@NotNull DataContext dataContext) {
    return isAvailableOnDataContext(dataContext);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Resolves again instead of reusing the availability check, so the assertions below hold only
    // while the caret and code match what was checked then.
    ResolveResult[] elements = getElements(editor);
    assert elements.length > 0;
    // The element at the caret, found with injected-language awareness and without committing
    // documents, guides name suggestions; if there is none, the renamed element serves instead.
    PsiElement nameSuggestionContext = InjectedLanguageUtil.findElementAtNoCommit(file, editor.getCaretModel().getOffset());
    PsiElement e = elements[0].getElement();
    assert e instanceof TypeScriptProxyImplicitElement;
    // The proxy's parent, not the proxy itself, is the element that gets renamed.
    e = e.getParent();
    PsiElementRenameHandler.invoke(e, project, nameSuggestionContext == null ? e : nameSuggestionContext, editor);
  }

  public void invoke(@NotNull Project project, @NotNull PsiElement[] elements, DataContext dataContext) {
  }
}
