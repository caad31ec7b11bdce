// Stand-in for the host IDE's platform: base of the stubs of a stub tree, which have a place (id) in the tree's order.
package com.intellij.psi.stubs;

public abstract class ObjectStubBase<T> {
  /** The stub's index in its tree's plain list (the root is 0). */
  public abstract int getStubId();
}
