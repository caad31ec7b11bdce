// Stand-in for the host IDE's debugger: a value with a name (a variable).
package com.intellij.xdebugger.frame;

public abstract class XNamedValue extends XValue {
  protected final String myName;

  protected XNamedValue(String name) { myName = name; }

  public String getName() { return myName; }
}
