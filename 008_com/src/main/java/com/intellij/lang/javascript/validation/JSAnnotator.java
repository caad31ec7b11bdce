package com.intellij.lang.javascript.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSAnalysisHandlersFactory;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * The annotator of JavaScript and its dialects: runs the dialect's annotating visitor on each element and, once per file, its
 * keyword highlighter over the file (both made by the dialect's analysis handlers factory).
 */
public class JSAnnotator implements Annotator {
  @Override
  public void annotate(PsiElement element, AnnotationHolder holder) {
    // The factory follows the element's dialect, so each dialect gets its own visitors.
    JSAnalysisHandlersFactory factory = JSAnalysisHandlersFactory.forElement(element);
    element.accept(factory.createAnnotatingVisitor(element, holder));
    // The keyword highlighter walks the whole tree below the file, so it runs once per file rather
    // than once per element.
    if (element instanceof PsiFile) {
      DialectOptionHolder dialect = DialectDetector.dialectOfElement(element);
      // An element with no detected dialect gets the default level's dialect options.
      element.accept(factory.createKeywordHighlighterVisitor(holder, dialect != null ? dialect
                                                                                    : JSLanguageLevel.DEFAULT.getDialect().getOptionHolder()));
    }
  }
}
