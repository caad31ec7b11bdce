package com.intellij.javascript;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * The references of JavaScript string literals: module names in imports and exports ("from './a'", "import './a'",
 * "import('./a')") and in require() calls, given by the registered module reference contributors.
 */
public class JavaScriptReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // Registered for every literal. The parent decides which literals get module references.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression.class), new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        JSLiteralExpression literal = (JSLiteralExpression)element;
        PsiElement parent = literal.getParent();
        if (parent instanceof ES6FromClause || parent instanceof ES6ImportDeclaration) {
          // Only require() passes true as the last argument. Imports and import() pass false.
          return JSModuleReferenceContributor.getReferencesForStringLiteral(literal, this, false);
        }
        // The literal must be the sole argument: "require('a', b)" gets no references.
        if (parent instanceof JSArgumentList && ((JSArgumentList)parent).getArguments().length == 1
            && ((JSArgumentList)parent).getArguments()[0] == literal) {
          PsiElement call = parent.getParent();
          if (call instanceof ES6ImportCall) {
            return JSModuleReferenceContributor.getReferencesForStringLiteral(literal, this, false);
          }
          // The call counts when it is recognized as a require call that names a module.
          if (call instanceof JSCallExpression && CommonJSUtil.getRequiredModuleName((JSCallExpression)call) != null) {
            return JSModuleReferenceContributor.getReferencesForStringLiteral(literal, this, true);
          }
        }
        return PsiReference.EMPTY_ARRAY;
      }
    });
  }

  /** The jQuery functions whose first argument is a selector. */
  private static final java.util.Set<String> JQUERY_FUNCTIONS = java.util.Set.of("$", "jQuery");
  /** The DOM's methods whose first argument is a selector. */
  private static final java.util.Set<String> SELECTOR_METHODS = java.util.Set.of("querySelector", "querySelectorAll", "closest", "matches");

  /**
   * Whether the string is a CSS selector by where it stands: the first argument of jQuery's "$(...)" or "jQuery(...)" (called
   * plainly), or, unless only jQuery counts, of a DOM selector method ("element.querySelector(...)").
   */
  public static boolean isLiteralInCssContext(@NotNull JSLiteralExpression literal, boolean onlyJQuery) {
    PsiElement parent = literal.getParent();
    if (!(parent instanceof JSArgumentList)) return false;
    // Only the first argument is a selector. "$(x, 'div')" is not.
    if (((JSArgumentList)parent).getArguments().length == 0 || ((JSArgumentList)parent).getArguments()[0] != literal) return false;
    JSReferenceExpression method = JSUtils.getMethodNameIfInsideCall(parent);
    if (method == null) return false;
    String name = method.getReferenceName();
    // "$" and "jQuery" count only when called plainly, so "x.$(...)" does not. The DOM methods
    // count only when qualified, so a bare "matches(...)" does not.
    if (method.getQualifier() == null && JQUERY_FUNCTIONS.contains(name)) return true;
    return !onlyJQuery && method.getQualifier() != null && SELECTOR_METHODS.contains(name);
  }

  /** Whether the text is a single plain selector ("div", "#id", ".name"): one tag, id or class name and nothing more. */
  public static boolean isSimpleCss(@NotNull String text) {
    // One leading "#" or "." is allowed. "", "#" and "." alone are not simple. "div" and "#main-1"
    // are simple; "div p", ".a.b" and "a>b" are not. Non-ASCII letters also pass.
    int start = text.startsWith("#") || text.startsWith(".") ? 1 : 0;
    if (start == text.length()) return false;
    for (int i = start; i < text.length(); i++) {
      char c = text.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') return false;
    }
    return true;
  }
}
