package com.intellij.lang.javascript.validation;

import com.intellij.lang.Language;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.lang.javascript.highlighting.ECMAL4Highlighter;
import com.intellij.lang.javascript.highlighting.JSHighlighter;
import com.intellij.lang.javascript.highlighting.TypeScriptHighlighter;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.highlighting.JSSemanticHighlightingUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Checks one element of a JavaScript file for its annotator (a dialect's factory makes the dialect's visitor): declarations
 * that repeat a name of their scope, and returned values against a function's declared (or documented) return type.
 * Problems become error marks in the holder. Names (references, variables, properties, labels) get the colour of what they
 * name (JSSemanticHighlightingUtil).
 */
public class JSAnnotatingVisitor extends JSElementVisitor {
  protected final AnnotationHolder myHolder;
  protected final JSHighlighter myHighlighter;
  protected final JSAnnotatorProblemReporter myProblemReporter;
  protected final JSTypeChecker myTypeChecker;

  /**
   * myHolder is assigned first because createProblemReporter, which subclasses may override, reads
   * it; the type checker then needs the reporter.
   */
  public JSAnnotatingVisitor(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    myHolder = holder;
    myHighlighter = getHighlighter(psiElement.getLanguage());
    myProblemReporter = createProblemReporter(psiElement);
    myTypeChecker = new JSTypeChecker(myProblemReporter);
  }

  /**
   * Called from the constructor, so an override runs before its own subclass's fields are set.
   */
  @NotNull
  protected JSAnnotatorProblemReporter createProblemReporter(PsiElement context) {
    return new JSAnnotatorProblemReporter(myHolder);
  }

  /** The highlighter registered for the language itself where it is a JavaScript one, else one for its dialect (plain JavaScript's by default). */
  @NotNull
  public static JSHighlighter getHighlighter(@NotNull Language language) {
    // Factories are asked with no project and no file; the first that gives a JavaScript
    // highlighter wins.
    for (SyntaxHighlighterFactory factory : SyntaxHighlighterFactory.LANGUAGE_FACTORY.forKey(language)) {
      SyntaxHighlighter highlighter = factory.getSyntaxHighlighter(null, null);
      if (highlighter instanceof JSHighlighter) return (JSHighlighter)highlighter;
    }
    // With no JavaScript highlighter registered, a dialect builds one from its own options and any
    // other language from the default level's dialect.
    return getHighlighter(language instanceof JSLanguageDialect ? ((JSLanguageDialect)language).getOptionHolder()
                                                                : JSLanguageLevel.DEFAULT.getDialect().getOptionHolder());
  }

  @NotNull
  public static JSHighlighter getHighlighter(@NotNull DialectOptionHolder dialect) {
    // TypeScript is tested before ECMA4, so options with both flags get the TypeScript
    // highlighter.
    if (dialect.isTypeScript) return new TypeScriptHighlighter(dialect);
    if (dialect.isECMA4) return new ECMAL4Highlighter(dialect);
    return new JSHighlighter(dialect);
  }

  /**
   * Variables are both checked for repeated names and coloured; functions and classes are only
   * checked.
   */
  @Override
  public void visitJSVariable(JSVariable node) {
    DuplicatesCheckUtil.checkDuplicatesForVariable(node, myProblemReporter);
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  @Override
  public void visitJSReferenceExpression(JSReferenceExpression node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  @Override
  public void visitJSProperty(JSProperty node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  @Override
  public void visitJSLabeledStatement(JSLabeledStatement node) {
    JSSemanticHighlightingUtil.highlight(node, myHighlighter, myHolder);
  }

  @Override
  public void visitJSFunctionDeclaration(JSFunction node) {
    DuplicatesCheckUtil.checkDuplicates(node, myProblemReporter);
  }

  @Override
  public void visitJSClass(JSClass node) {
    DuplicatesCheckUtil.checkDuplicates(node, myProblemReporter);
  }

  /**
   * The type checker reports through the same reporter as the duplicate checks.
   */
  @Override
  public void visitJSReturnStatement(@NotNull JSReturnStatement node) {
    myTypeChecker.checkTypesInReturnStatement(node);
  }

  /** Where a class check reports (the typed dialects' checks of implemented members take one). */
  public interface ErrorReportingClient {
  }
}
