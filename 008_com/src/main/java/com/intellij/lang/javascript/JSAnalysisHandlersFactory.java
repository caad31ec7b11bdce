package com.intellij.lang.javascript;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSAnnotatingVisitor;
import com.intellij.lang.javascript.validation.JSFunctionSignatureChecker;
import com.intellij.lang.javascript.validation.JSKeywordHighlighterVisitor;
import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSReferenceChecker;
import com.intellij.lang.javascript.validation.JSReferenceInspectionProblemReporter;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.typescript.validation.TypeScriptFunctionSignatureChecker;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the checkers the JavaScript analyses run, per dialect: dialects register subclasses for their language (the default
 * serves the others). Problems go to the inspection's holder.
 */
public class JSAnalysisHandlersFactory {
  /**
   * Keyed by language. A dialect with no registered factory gets DEFAULT_INSTANCE.
   */
  public static final LanguageExtension<JSAnalysisHandlersFactory> EP_NAME = new LanguageExtension<>("JavaScript.analysisHandlersFactory");
  private static final JSAnalysisHandlersFactory DEFAULT_INSTANCE = new JSAnalysisHandlersFactory();

  @NotNull
  public static JSAnalysisHandlersFactory forElement(@Nullable PsiElement element) {
    // A null element, or one whose language comes back null, gets the default factory.
    return forLanguage(element != null ? DialectDetector.languageOfElement(element) : null);
  }

  @NotNull
  public static JSAnalysisHandlersFactory forLanguage(@Nullable Language dialect) {
    JSAnalysisHandlersFactory factory = dialect != null ? EP_NAME.forLanguage(dialect) : null;
    // Never null, because a missing registration falls back to the default.
    return factory != null ? factory : DEFAULT_INSTANCE;
  }

  /** The visitor the annotator runs on each element of a file of the dialect (TypeScript files: TypeScript's checks). */
  @NotNull
  public JSAnnotatingVisitor createAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    return DialectDetector.isTypeScript(psiElement) ? new TypeScriptAnnotatingVisitor(psiElement, holder)
                                                    : new JSAnnotatingVisitor(psiElement, holder);
  }

  /** The visitor that marks the dialect's keywords over a file, in the colours of the dialect's highlighter. */
  public JSKeywordHighlighterVisitor createKeywordHighlighterVisitor(@NotNull AnnotationHolder holder,
                                                                     @NotNull DialectOptionHolder dialectOptionHolder) {
    // The keyword colours follow the dialect options passed in.
    return new JSKeywordHighlighterVisitor(holder, JSAnnotatingVisitor.getHighlighter(dialectOptionHolder));
  }

  @NotNull
  public JSProblemReporter<ProblemsHolder> getProblemReporter(@NotNull ProblemsHolder holder) {
    return new JSProblemReporter<ProblemsHolder>(holder) {
      @Override
      public void registerProblem(@NotNull PsiElement place, @NotNull String message, @Nullable ProblemHighlightType highlightType,
                                  LocalQuickFix @NotNull ... fixes) {
        // A null highlight type becomes GENERIC_ERROR_OR_WARNING, so the holder never gets null.
        myHolder.registerProblem(place, message, highlightType == null ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : highlightType, fixes);
      }
    };
  }

  @NotNull
  public JSTypeChecker getTypeChecker(ProblemsHolder holder) {
    // A new checker on every call, reporting through getProblemReporter. A subclass that overrides
    // that method changes where type problems go.
    return new JSTypeChecker(getProblemReporter(holder));
  }

  @NotNull
  public JSReferenceChecker getReferenceChecker(@NotNull JSReferenceInspectionProblemReporter reporter) {
    return new JSReferenceChecker(reporter);
  }

  /** TypeScript files get the TypeScript signature rules. */
  @NotNull
  public JSFunctionSignatureChecker getFunctionSignatureChecker(@NotNull ProblemsHolder holder) {
    // The dialect is read from the holder's file. Either checker gets a new type checker on the
    // same holder.
    return DialectDetector.isTypeScript(holder.getFile()) ? new TypeScriptFunctionSignatureChecker(getTypeChecker(holder))
                                                          : new JSFunctionSignatureChecker(getTypeChecker(holder));
  }
}
