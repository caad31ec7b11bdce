/*
 * Models a call expression with its callee, a nullable stub-safe callee, an optional argument
 * list, a never-null argument array and flags for require and define calls.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSCallExpression extends JSExpression, JSImplicitElementProvider, JSCallLikeExpression {

  @Override
  JSExpression getMethodExpression();

  @Nullable
  JSExpression getStubSafeMethodExpression();

  @Nullable
  JSArgumentList getArgumentList();

  @NotNull
  JSExpression[] getArguments();

  boolean isRequireCall();

  boolean isDefineCall();
}
