package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a result sink knows about one of its results: whether it is a complete match, and its resolve status.
 */
final class JSSinkResolveStatus {
  final boolean myIsComplete;
  @NotNull final JSResolveStatus myResolveStatus;

  /**
   * The import element, problem and substitutor go into one JSResolveStatus; the getters below
   * read them back from it.
   */
  JSSinkResolveStatus(@Nullable JSElement importElement, boolean isComplete, @Nullable String resolveProblem,
                      @Nullable JSTypeSubstitutor typeSubstitutor) {
    myIsComplete = isComplete;
    myResolveStatus = new JSResolveStatus(importElement, resolveProblem, typeSubstitutor);
  }

  @Nullable
  String getResolveProblem() {
    return myResolveStatus.getResolveProblem();
  }

  @Nullable
  JSTypeSubstitutor getTypeSubstitutor() {
    return myResolveStatus.getTypeSubstitutor();
  }
}
