package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.QualifiedItemProcessor;
import com.intellij.lang.javascript.psi.resolve.ResultSink;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The qualified item processor of TypeScript, bound to the file of the place.
 */
public class TypeScriptQualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  /**
   * Hands sink and place to the base unchanged; nothing is added to its behavior here.
   */
  public TypeScriptQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    super(sink, place);
  }
}
