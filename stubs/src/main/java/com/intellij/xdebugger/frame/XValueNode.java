// Stand-in for the host IDE's debugger: a node of the variables tree that takes the presentation its value computed.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;

public interface XValueNode extends org.jetbrains.concurrency.Obsolescent {
  void setPresentation(Icon icon, String type, String value, boolean hasChildren);

  @Override
  default boolean isObsolete() { return false; }
}
