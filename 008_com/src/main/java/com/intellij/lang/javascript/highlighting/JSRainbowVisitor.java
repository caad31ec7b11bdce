/*
 * Feeds the editor's rainbow highlighting, which gives each variable name its own color, for
 * JavaScript PSI in JS and XML files. Each visited element that is a variable declaration, or an
 * unqualified reference that resolves locally to a variable, produces one highlight on its name
 * token. That highlight is built by the inherited getInfo from the variable's declaration scope
 * and name, plus an attribute key from getColorKey. Declarations and the references that resolve
 * to them therefore share the same context.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.RainbowVisitor;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSRainbowVisitor extends RainbowVisitor {

  @Override
  public boolean suitableForFile(@NotNull final PsiFile file) {
    return file instanceof JSFile || file instanceof XmlFile;
  }

  @Override
  public void visit(@NotNull final PsiElement element) {
    final PsiElement variable;
    if (element instanceof JSReferenceExpression) {
      // Only unqualified references are resolved, because resolveLocally looks up a plain name in
      // the enclosing scopes. A qualified reference such as a.b is left uncolored.
      if (((JSReferenceExpression)element).getQualifier() == null) {
        String name = ((JSReferenceExpression)element).getReferenceName();
        variable = name == null ? null : JSStubBasedPsiTreeUtil.resolveLocally(name, element, false);
      }
      else {
        variable = null;
      }
    }
    else if (element instanceof JSVariable) {
      variable = element;
    }
    else {
      variable = null;
    }
    // Resolution can return a function, a class or null. The instanceof test skips all of these,
    // so only variables are colored.
    if (variable instanceof JSVariable) {
      // In the declaration branch, variable is the element itself, which is a JSVariable, so the
      // cast to JSQualifiedNamedElement holds.
      PsiElement elementToHighlight = element instanceof JSReferenceExpression ? ((JSReferenceExpression)element).getReferenceNameElement()
                                                                             : ((JSQualifiedNamedElement)element).getNameIdentifier();
      if (elementToHighlight == null) return;
      // Passing the declaration's lexical scope, or its file, as the context means a declaration
      // and each reference to it get the same context and name, and so the same color.
      PsiElement scopeOfDeclarationOfVar = JSUseScopeProvider.getLexicalScopeOrFile(variable);
      if (scopeOfDeclarationOfVar == null) return;
      String normalityString = getName((JSVariable)variable);
      HighlightInfo info = getInfo(scopeOfDeclarationOfVar, elementToHighlight, normalityString, getColorKey(variable));

      addInfo(info);
    }
  }

  @NotNull
  private static String getName(@NotNull final JSQualifiedNamedElement var) {
    final String name = var.getName();
    return name != null ? name : "";
  }

  @Nullable
  protected TextAttributesKey getColorKey(@NotNull final PsiElement element) {
    if (element instanceof JSParameter) {
      return JSHighlighter.JS_PARAMETER;
    }
    else if (element instanceof JSVariable) {
      return JSSemanticHighlightingUtil.isLocalVariable((JSVariable)element, element) ? JSHighlighter.JS_LOCAL_VARIABLE : JSHighlighter.JS_GLOBAL_VARIABLE;
    }
    return null;
  }

  @Override
  @NotNull
  public HighlightVisitor clone() {
    // Returns a fresh visitor instead of this one, so state collected through addInfo in one
    // highlighting pass is not shared with another pass.
    return new JSRainbowVisitor();
  }
}
