// Stand-in for the host IDE's debugger: a named group of values (a scope of a frame).
package com.intellij.xdebugger.frame;

public abstract class XValueGroup extends XValueContainer {
  private final String myName;

  protected XValueGroup(String name) {
    myName = name;
  }

  public String getName() { return myName; }

  public boolean isAutoExpand() { return false; }

  public String getComment() { return null; }
}
