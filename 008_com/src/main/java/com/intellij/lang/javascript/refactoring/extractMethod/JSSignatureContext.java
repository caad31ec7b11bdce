package com.intellij.lang.javascript.refactoring.extractMethod;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** What a function to be introduced is written for: its dialect, where it is used, the scopes it may go into. */
public interface JSSignatureContext {
  boolean isActionScript();

  boolean isAsync();

  @NotNull
  JSContext getJSContext();

  PsiElement getContextElement();

  /**
   * Innermost first. When it is empty, chooseIntroductionScope does nothing.
   */
  @NotNull
  List<JSExtractFunctionHandler.IntroductionScope> getIntroductionScopes();
}
