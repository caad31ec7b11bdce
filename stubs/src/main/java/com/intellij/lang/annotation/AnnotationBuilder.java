// Stand-in for the host IDE's platform: builds one annotation.
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface AnnotationBuilder {
  AnnotationBuilder range(TextRange range);
  AnnotationBuilder range(ASTNode element);
  AnnotationBuilder range(PsiElement element);
  AnnotationBuilder afterEndOfLine();
  AnnotationBuilder textAttributes(TextAttributesKey enforcedAttributes);
  AnnotationBuilder tooltip(String tooltip);
  void create();
  Annotation createAnnotation();
}
