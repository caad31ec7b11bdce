package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.openapi.util.Pass;

import java.util.List;

/** Lets the user pick the scope a function is introduced into; the choice is passed on. */
public interface JSScopeSelectionUI {
  /**
   * The pass gets the scope chosen. From chooseIntroductionScope the suggestion is the innermost
   * scope, and at least two scopes are offered.
   */
  void select(JSExtractFunctionHandler.IntroductionScope defaultSuggestedScope,
              List<? extends ScopePresentation> scopeList,
              Pass<JSExtractFunctionHandler.IntroductionScope> pass);

  /** A scope as offered to choose. */
  class ScopePresentation {
    private final JSExtractFunctionHandler.IntroductionScope myScope;

    public ScopePresentation(JSExtractFunctionHandler.IntroductionScope scope) {
      myScope = scope;
    }

    public JSExtractFunctionHandler.IntroductionScope getScope() {
      return myScope;
    }

    @Override
    public String toString() {
      // The text in the list, e.g. "function foo", "class A" or "global".
      return myScope.toString();
    }
  }
}
