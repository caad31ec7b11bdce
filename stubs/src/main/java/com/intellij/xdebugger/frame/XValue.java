// Stand-in for the host IDE's debugger: a value the debugger shows: it presents itself to its node (type, text, whether it has children).
package com.intellij.xdebugger.frame;

public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(XValueNode node, XValuePlace place);
}
