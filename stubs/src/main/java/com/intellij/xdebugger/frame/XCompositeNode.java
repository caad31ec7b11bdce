// Stand-in for the host IDE's debugger: a node of the variables tree that takes the children a container computed.
package com.intellij.xdebugger.frame;

public interface XCompositeNode extends org.jetbrains.concurrency.Obsolescent {
  /** Adds the children (last: no more will come). */
  void addChildren(XValueChildrenList children, boolean last);

  /** The children could not be computed: shows why instead. */
  void setErrorMessage(String errorMessage);

  /** More children could come (the user may ask for them). */
  default void tooManyChildren(int remaining) { }

  @Override
  default boolean isObsolete() { return false; }
}
