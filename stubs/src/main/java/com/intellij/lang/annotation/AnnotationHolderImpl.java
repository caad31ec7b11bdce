// Stand-in for the host IDE's platform: keeps the annotations made while annotating an element (its range by default).
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  private PsiElement myCurrentElement;

  /** Sets the element being annotated; a builder's range defaults to it. */
  public void setCurrentElement(PsiElement element) { myCurrentElement = element; }

  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message, message);
    add(annotation);
    return annotation;
  }

  @Override
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) { return new Builder(severity, message); }

  @Override
  public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) { return new Builder(severity, null); }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity mySeverity;
    private final String myMessage;
    private TextRange myRange;
    private TextAttributesKey myAttributes;
    private String myTooltip;
    private boolean myAfterEndOfLine;

    Builder(HighlightSeverity severity, String message) {
      mySeverity = severity;
      myMessage = message;
      myTooltip = message;
    }

    @Override public AnnotationBuilder range(TextRange range) { myRange = range; return this; }
    @Override public AnnotationBuilder range(ASTNode element) { myRange = element.getTextRange(); return this; }
    @Override public AnnotationBuilder range(PsiElement element) { myRange = element.getTextRange(); return this; }
    @Override public AnnotationBuilder afterEndOfLine() { myAfterEndOfLine = true; return this; }
    @Override public AnnotationBuilder textAttributes(TextAttributesKey attributes) { myAttributes = attributes; return this; }
    @Override public AnnotationBuilder tooltip(String tooltip) { myTooltip = tooltip; return this; }
    @Override public void create() { createAnnotation(); }

    @Override
    public Annotation createAnnotation() {
      TextRange range = myRange != null ? myRange : myCurrentElement != null ? myCurrentElement.getTextRange() : TextRange.EMPTY_RANGE;
      Annotation annotation = AnnotationHolderImpl.this.createAnnotation(mySeverity, range, myMessage);
      annotation.setTooltip(myTooltip);
      annotation.setTextAttributes(myAttributes);
      annotation.setAfterEndOfLine(myAfterEndOfLine);
      return annotation;
    }
  }
}
