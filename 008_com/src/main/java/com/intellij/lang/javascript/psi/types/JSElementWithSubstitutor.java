package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An element seen through a substitution of its generic parameters, and whether it is seen from its static side.
 */
public class JSElementWithSubstitutor<T extends PsiElement> {
  @NotNull private final T myElement;
  @NotNull private final JSTypeSubstitutor mySubstitutor;
  private final boolean myStaticContext;

  public JSElementWithSubstitutor(@NotNull T element, @NotNull JSTypeSubstitutor substitutor, boolean staticContext) {
    myElement = element;
    mySubstitutor = substitutor;
    myStaticContext = staticContext;
  }

  @NotNull
  public T getElement() {
    return myElement;
  }

  @NotNull
  public JSTypeSubstitutor getSubstitutor() {
    return mySubstitutor;
  }

  public boolean isStaticContext() {
    return myStaticContext;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSElementWithSubstitutor)) return false;
    JSElementWithSubstitutor<?> that = (JSElementWithSubstitutor<?>)o;
    // All three fields must match. The same element under another substitutor, or seen from the
    // other side, is a different value.
    return myStaticContext == that.myStaticContext && myElement.equals(that.myElement) && mySubstitutor.equals(that.mySubstitutor);
  }

  @Override
  public int hashCode() {
    // Built from the same three fields as equals, so equal values hash alike.
    return Objects.hash(myElement, mySubstitutor, myStaticContext);
  }
}
