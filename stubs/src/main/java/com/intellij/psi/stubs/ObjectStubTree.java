// Stand-in for the host IDE's platform: a tree of stubs, found again from its root stub.
package com.intellij.psi.stubs;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ObjectStubTree {
  private static final Map<ObjectStubBase<?>, ObjectStubTree> ourTrees = new WeakHashMap<>();

  protected ObjectStubTree(ObjectStubBase<?> root) {
    if (root != null) synchronized (ourTrees) { ourTrees.put(root, this); }
  }

  /** The tree whose root is the stub, or null. */
  public static ObjectStubTree getStubTree(ObjectStubBase<?> root) {
    synchronized (ourTrees) { return ourTrees.get(root); }
  }
}
