package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

/**
 * What a type name resolves to from a place: its qualified name there and the declarations of it.
 */
public final class JSTypeResolveResult {
  @NotNull private final String myQualifiedName;
  @NotNull private final List<PsiElement> myElements;

  public JSTypeResolveResult(@NotNull String qualifiedName, @NotNull List<? extends PsiElement> elements) {
    myQualifiedName = qualifiedName;
    // An unmodifiable view, not a copy: later changes the caller makes to the list show through.
    myElements = Collections.unmodifiableList(elements);
  }

  @NotNull
  public String getQualifiedName() {
    return myQualifiedName;
  }

  @NotNull
  public List<PsiElement> getElements() {
    return myElements;
  }

  public boolean hasElements() {
    return !myElements.isEmpty();
  }

  @Override
  public String toString() {
    return myQualifiedName + myElements;
  }
}
