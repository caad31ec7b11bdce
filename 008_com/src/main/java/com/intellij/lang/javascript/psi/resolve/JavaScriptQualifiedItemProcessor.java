package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

/**
 * The qualified item processor of plain JavaScript.
 */
public class JavaScriptQualifiedItemProcessor<T extends ResultSink> extends QualifiedItemProcessor<T> {
  public JavaScriptQualifiedItemProcessor(@NotNull T sink, @NotNull PsiElement place) {
    super(sink, place);
  }

  /** The global declarations (classes, interfaces, implicit declarations) of the qualified name, seen from the place. */
  @NotNull
  public static java.util.Collection<PsiElement> resolveGlobalTypeElementsByName(@NotNull String qualifiedName, @NotNull PsiElement place) {
    // Copied into a new ArrayList, so callers can change the collection they get.
    return new java.util.ArrayList<>(JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(qualifiedName, place));
  }
}
