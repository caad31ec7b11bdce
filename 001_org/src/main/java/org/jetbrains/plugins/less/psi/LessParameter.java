package org.jetbrains.plugins.less.psi;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.stubs.LessParameterStub;

/**
 * A parameter of a mixin definition: a variable (with its default value) or a value the argument must match.
 */
public interface LessParameter extends LessElement, StubBasedPsiElement<LessParameterStub> {
  /** The variable declaration of a "@name" or "@name: default" parameter, or null. */
  @Nullable
  LESSVariableDeclaration getVariableDeclaration();
}
