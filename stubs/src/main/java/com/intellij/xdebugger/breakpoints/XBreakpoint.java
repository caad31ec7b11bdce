// Stand-in for the host IDE's debugger: a breakpoint the user set: its type, whether it is on, its condition and properties.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;

public interface XBreakpoint<P extends XBreakpointProperties> extends UserDataHolder {
  boolean isEnabled();

  void setEnabled(boolean enabled);

  XBreakpointType<?, P> getType();

  P getProperties();

  XSourcePosition getSourcePosition();

  /** The condition's text, or null. */
  String getCondition();

  default XExpression getConditionExpression() {
    String condition = getCondition();
    return condition == null ? null : () -> condition;
  }

  default XExpression getLogExpressionObject() { return null; }

  default boolean isLogMessage() { return false; }

  default long getTimeStamp() { return 0; }
}
