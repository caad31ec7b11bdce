// Stand-in for the host IDE's platform: keeps the annotations made while annotating.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message);
    add(annotation);
    return annotation;
  }
}
