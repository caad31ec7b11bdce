package com.intellij.lang.javascript.refactoring.introduceVariable;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.refactoring.JSIntroduceTargetChooser;

import org.jetbrains.annotations.NotNull;

/**
 * Introduce Variable without the balloon of options (the postfix templates, the destructuring action): the in-place flow of
 * JSIntroduceVariableHandler, whose hooks its users override.
 */
public class JSNoBalloonIntroduceVariableHandler extends JSIntroduceVariableHandler {
  /**
   * Hands the chooser on to JSIntroduceVariableHandler. The no-argument constructor below leaves
   * the superclass with its own choice of chooser.
   */
  public JSNoBalloonIntroduceVariableHandler(@NotNull JSIntroduceTargetChooser<JSExpression> chooser) {
    super(chooser);
  }

  public JSNoBalloonIntroduceVariableHandler() {
  }
}
