package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import org.jetbrains.annotations.Nullable;

/**
 * How a name resolved to an element: through which import, with which problem (a message key; null when there is
 * none), and with which generic arguments of the element's owner.
 */
public final class JSResolveStatus {
  /**
   * Shared status with no import, problem or generic arguments. Results built with it are valid
   * whenever they have an element.
   */
  public static final JSResolveStatus NO_PROBLEM = new JSResolveStatus(null, null, null);

  @Nullable private final JSElement myImportElement;
  @Nullable private final String myResolveProblem;
  @Nullable private final JSTypeSubstitutor myTypeSubstitutor;

  /**
   * Every field is final and set only here, so a status never changes once built.
   */
  public JSResolveStatus(@Nullable JSElement importElement, @Nullable String resolveProblem, @Nullable JSTypeSubstitutor typeSubstitutor) {
    myImportElement = importElement;
    myResolveProblem = resolveProblem;
    myTypeSubstitutor = typeSubstitutor;
  }

  @Nullable
  public JSElement getImportElement() {
    return myImportElement;
  }

  @Nullable
  public String getResolveProblem() {
    return myResolveProblem;
  }

  @Nullable
  public JSTypeSubstitutor getTypeSubstitutor() {
    return myTypeSubstitutor;
  }
}
