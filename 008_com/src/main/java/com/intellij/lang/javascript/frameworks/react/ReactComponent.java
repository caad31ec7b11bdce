package com.intellij.lang.javascript.frameworks.react;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A React component a JSX tag names: the namespace its props are indexed under and the declarations that make it.
 */
public class ReactComponent {
  @NotNull private final String myNamespace;
  @NotNull private final Collection<? extends PsiElement> myElements;

  /**
   * The collection is kept as given.
   */
  public ReactComponent(@NotNull String namespace, @NotNull Collection<? extends PsiElement> elements) {
    myNamespace = namespace;
    myElements = elements;
  }

  /** The qualified name the component's props are indexed under ("Greeting.props"). */
  @NotNull
  public String getNamespace() {
    // For example "Greeting.props" for Greeting.
    return myNamespace;
  }

  /** The declarations of the component (its class, function or variable). */
  @NotNull
  public Collection<? extends PsiElement> getElements() {
    return myElements;
  }
}
