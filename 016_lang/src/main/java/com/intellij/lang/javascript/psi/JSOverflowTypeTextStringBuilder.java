/*
 * Builds type text like its parent builder but gives up on deeply nested types. A stack pushed in
 * startProcessType and popped in endProcessType tracks nesting depth. Once the depth passes
 * OVERFLOW_LIMIT, the builder discards its text, getResult returns "any" and every later
 * startProcessType returns false.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;

public final class JSOverflowTypeTextStringBuilder extends JSTypeTextStringBuilder {

  private static final int OVERFLOW_LIMIT = 10;

  private final Stack<JSType> myTypeStack = ContainerUtil.newStack();
  private boolean myForceAny = false;

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    if (myForceAny) {
      return false;
    }
    // Depths one to eleven pass because the size before the push is at most 10. The twelfth nested
    // type finds eleven entries and trips this branch, which clears the inherited buffer so no
    // partial text survives.
    if (myTypeStack.size() > OVERFLOW_LIMIT) {
      myForceAny = true;
      myStringBuilder.setLength(0);
      return false;
    }
    myTypeStack.push(type);
    return super.startProcessType(type);
  }

  @Override
  public void endProcessType(@NotNull JSType type) {
    myTypeStack.pop();
  }

  @NotNull
  @Override
  public String getResult() {
    return myForceAny ? JSCommonTypeNames.ANY_TYPE_NAME : super.getResult();
  }
}
