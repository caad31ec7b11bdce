// Stand-in for the host IDE's debugger: an expression typed for the debugger (a condition, a watch).
package com.intellij.xdebugger;

public interface XExpression {
  String getExpression();
}
