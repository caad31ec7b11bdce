// Stand-in for the host IDE's platform: orders of walking a tree, with only the members the parts call.
package com.intellij.util.containers;

public enum TreeTraversal {
  /** Depth first, each node before its children. */
  PRE_ORDER_DFS,
  /** Depth first, the children of a node before going deeper into the first of them. */
  INTERLEAVED_DFS,
  /** Depth first, only the nodes without children. */
  LEAVES_DFS;

  /**
   * The nodes of the tree from the root, depth first, each before its children (INTERLEAVED_DFS too); only the leaves for
   * LEAVES_DFS. The function gives a node's children.
   */
  public <T> JBIterable<T> traversal(T root, com.intellij.util.Function<? super T, ? extends Iterable<? extends T>> tree) {
    // The whole tree is walked here into a fixed list, unlike the platform, whose traversal is
    // lazy.
    java.util.List<T> result = new java.util.ArrayList<>();
    collect(root, tree, result);
    return JBIterable.from(result);
  }

  private <T> void collect(T node, com.intellij.util.Function<? super T, ? extends Iterable<? extends T>> tree, java.util.List<T> result) {
    Iterable<? extends T> children = tree.fun(node);
    boolean leaf = children == null || !children.iterator().hasNext();
    if (this != LEAVES_DFS || leaf) result.add(node);
    if (leaf) return;
    for (T child : children) collect(child, tree, result);
  }

  /**
   * A walk that tells, for the node it is at, whether it is going down into it or back up out of it, and the path
   * that led there.
   */
  /** A walk whose iterator is a {@link TracingIt}. */
  public abstract static class TracingIterable<T> extends JBIterable<T> {
    protected TracingIterable() {
      super(java.util.Collections.<T>emptyList());
    }

    @Override
    public abstract TracingIt<T> iterator();

    @Override
    @SuppressWarnings("unchecked")
    public TracingIt<T> typedIterator() {
      return iterator();
    }
  }

  public abstract static class TracingIt<T> implements java.util.Iterator<T> {
    /** Moves to the next step; false at the end. */
    public abstract boolean advance();

    public abstract T current();

    /** True when the current step enters the node, false when it leaves it. */
    public abstract boolean isDescending();

    /** The current node, then its parent on the path, up to the root. */
    public abstract JBIterable<T> backtrace();

    private Boolean myPeeked;

    @Override
    public boolean hasNext() {
      if (myPeeked == null) myPeeked = advance();
      return myPeeked;
    }

    @Override
    public T next() {
      if (!hasNext()) throw new java.util.NoSuchElementException();
      myPeeked = null;
      return current();
    }
  }
}
