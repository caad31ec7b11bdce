/*
 * Completes a JavaScript reference expression at the caret in up to three stages: smart variants,
 * then default variants from JSReferenceCompletionUtil.calcDefaultVariants, then exported symbols
 * that could be imported. Smart variants go through addVariant, and their lookup strings are
 * collected into a set that is passed to the default stage. In SMART completion, a non-null smart
 * list is the whole answer. A few ES6 keyword positions skip reference completion entirely, except
 * in ActionScript.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.typescript.completion.ES6ImportCompletionUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSReferenceCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull final CompletionParameters parameters,
                                @NotNull final ProcessingContext context,
                                @NotNull final CompletionResultSet result) {
    final PsiElement parent = parameters.getPosition().getParent();
    // The provider relies on being reached only when the caret's parent is a reference expression;
    // the cast below depends on this.
    assert (parent instanceof JSReferenceExpression);
    if (skipReferenceCompletionByContext(parent)) return;

    final JSReferenceExpression refExpr = (JSReferenceExpression)parent;
    final PsiFile file = refExpr.getContainingFile();

    // True only for ECMA_SCRIPT_L4 files; calcDefaultVariants uses it to pick its
    // ActionScript-style branches.
    final boolean ecma = file.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4;

    List<LookupElement> smartVariants = JSSmartCompletionVariantsHandler.getSmartVariants(refExpr);

    // Stays empty when there is no smart list, so the default stage then treats no name as already
    // shown.
    final Set<String> pushedSmartVariants = new THashSet<>();
    if (smartVariants != null) {
      for (final LookupElement smartVariant : smartVariants) {
        pushedSmartVariants.add(smartVariant.getLookupString());
        addVariant(smartVariant, result);
      }
      // A null smart list falls through to default variants even in SMART completion.
      if (parameters.getCompletionType() == CompletionType.SMART) return;
    }

    final Collection<LookupElement> defaultVariants = JSReferenceCompletionUtil.calcDefaultVariants(
      refExpr, file, ecma, pushedSmartVariants, parameters, result);

    // The default variants are passed along so import suggestions can take into account what is
    // already listed.
    addVariantsToImport(refExpr, defaultVariants, result);
  }

  /**
   * Passing null as the first argument queries the ES6 keyword helpers without adding anything;
   * true from either means a from/as or extends/implements position, where reference completion is
   * suppressed.
   */
  private static boolean skipReferenceCompletionByContext(@NotNull PsiElement parent) {
    if (DialectDetector.isActionScript(parent)) return false;
    if (ES6CompletionKeywordsContributor.addFromOrAsKeyword(null, parent)) return true;
    if (ES6CompletionKeywordsContributor.addExtendsImplements(null, parent)) return true;
    return false;
  }

  private static void addVariantsToImport(@NotNull final JSReferenceExpression referenceExpression,
                                          @NotNull final Collection<LookupElement> variants,
                                          @NotNull CompletionResultSet resultSet) {
    DialectOptionHolder holder = DialectDetector.dialectOfElement(referenceExpression);
    // A null dialect, or one without IMPORT_DECLARATIONS, gets no import suggestions.
    if (holder != null && holder.hasFeature(JSLanguageFeature.IMPORT_DECLARATIONS)) {
      // Uses the same qualifier choice as calcDefaultVariants, preferring the impl's resolve
      // qualifier.
      final JSExpression qualifier = referenceExpression instanceof JSReferenceExpressionImpl ?
                                     ((JSReferenceExpressionImpl)referenceExpression).getResolveQualifier() :
                                     referenceExpression.getQualifier();
      // Qualified references such as a.b never get import suggestions.
      if (qualifier != null) {
        return;
      }
      final PsiElement parent;
      // A self reference, the name being declared by its parent, is not completed with importable
      // symbols.
      if (!JSResolveUtil.isSelfReference((parent = referenceExpression.getParent()), referenceExpression)) {
        ES6ImportCompletionUtil.addExportedVariants(referenceExpression, variants, resultSet);
      }
    }
  }

  /**
   * withInsertHandler returns a new builder, so the local is reassigned; builders that already
   * have a handler, and non-builder elements, are added unchanged.
   */
  public static void addVariant(@NotNull LookupElement variant, @NotNull final CompletionResultSet result) {
    if (variant instanceof LookupElementBuilder) {
      if (((LookupElementBuilder)variant).getInsertHandler() == null) {
        variant = ((LookupElementBuilder)variant).withInsertHandler(JSInsertHandler.DEFAULT);
      }
    }
    result.addElement(variant);
  }
}
