/*
 * Builds type text like its parent builder but limits nesting depth, pushing each started type and
 * popping it when it ends; past TYPE_STACK_LIMIT, "..." replaces the type.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;

public class JSPresentableTypeTextStringBuilder extends JSTypeTextStringBuilder {

  /**
   * Limit of nested types processed while rendering presentable type text.
   * Deeper types are rendered as "...".
   */
  public static final int TYPE_STACK_LIMIT = 10;

  private final Stack<JSType> myTypeStack = ContainerUtil.newStack();

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    if (checkLimit()) {
      myTypeStack.push(type);
      return super.startProcessType(type);
    }
    return false;
  }

  protected boolean checkLimit() {
    // The check runs before the push, so eleven nested types are accepted and the twelfth renders
    // as "...".
    if (myTypeStack.size() > TYPE_STACK_LIMIT) {
      append("...");
      return false;
    }
    return true;
  }

  @Override
  public void endProcessType(@NotNull JSType type) {
    myTypeStack.pop();
  }
}
