// Stand-in for the host IDE's platform: what an annotator marks text through.
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface AnnotationHolder {
  Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message);

  default Annotation createErrorAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.ERROR, range, message); }

  default Annotation createWarningAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.WARNING, range, message); }

  default Annotation createErrorAnnotation(PsiElement element, String message) { return createAnnotation(HighlightSeverity.ERROR, element.getTextRange(), message); }

  default Annotation createInfoAnnotation(PsiElement element, String message) { return createInfoAnnotation(element.getTextRange(), message); }

  default Annotation createInfoAnnotation(ASTNode node, String message) { return createInfoAnnotation(node.getTextRange(), message); }

  default Annotation createInfoAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.INFORMATION, range, message); }
}
