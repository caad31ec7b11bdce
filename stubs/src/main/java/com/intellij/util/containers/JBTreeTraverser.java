// Stand-in for the host IDE's platform: a walker of a tree given by a function from a node to its children,
// with only the members the parts call.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public class JBTreeTraverser<T> implements Iterable<T> {
  private final Function<? super T, ? extends Iterable<? extends T>> myChildren;
  private final Iterable<? extends T> myRoots;
  private final Condition<? super T> myExpand;
  /** Only the nodes it holds for are expanded (all are walked); null: every node. */
  private Condition<? super T> myExpandOnly;
  /** Only the nodes it holds for are given by the walks (all are expanded); null: every node. */
  private Condition<? super T> myFilter;

  private JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children, Iterable<? extends T> roots, Condition<? super T> expand) {
    myChildren = children;
    myRoots = roots;
    myExpand = expand;
  }

  /** A walker of the tree whose children the function gives as an iterable (no roots yet). */
  public JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children) {
    this(children, Collections.emptyList(), null);
  }

  /** A walker of the tree whose children the function gives as an iterable. */
  public static <T> JBTreeTraverser<T> from(Function<? super T, ? extends Iterable<? extends T>> children) {
    return new JBTreeTraverser<>(children, Collections.emptyList(), null);
  }

  /** A walker of the tree whose children the function gives as an array (null for none). */
  public static <T> JBTreeTraverser<T> of(Function<? super T, T[]> children) {
    return from(node -> {
      T[] array = children.fun(node);
      return array == null ? Collections.<T>emptyList() : java.util.Arrays.asList(array);
    });
  }

  public JBTreeTraverser<T> withRoot(T root) {
    return keepExpand(new JBTreeTraverser<>(myChildren, root == null ? Collections.emptyList() : Collections.singletonList(root), myExpand));
  }

  public JBTreeTraverser<T> withRoots(Iterable<? extends T> roots) {
    return keepExpand(new JBTreeTraverser<>(myChildren, roots, myExpand));
  }

  /** Only the nodes the condition holds for are walked and expanded. */
  public JBTreeTraverser<T> expandAndFilter(Condition<? super T> condition) {
    return keepExpand(new JBTreeTraverser<>(myChildren, myRoots, condition));
  }

  /** Only the nodes the condition holds for are expanded; every node reached is walked. */
  public JBTreeTraverser<T> expand(Condition<? super T> condition) {
    JBTreeTraverser<T> result = new JBTreeTraverser<>(myChildren, myRoots, myExpand);
    result.myExpandOnly = condition;
    result.myFilter = myFilter;
    return result;
  }

  /** Only the nodes the condition holds for are given by traverse and bfsTraversal; every node is still expanded. */
  public JBTreeTraverser<T> filter(Condition<? super T> condition) {
    JBTreeTraverser<T> result = keepExpand(new JBTreeTraverser<>(myChildren, myRoots, myExpand));
    result.myFilter = condition;
    return result;
  }

  private JBTreeTraverser<T> keepExpand(JBTreeTraverser<T> result) {
    result.myExpandOnly = myExpandOnly;
    result.myFilter = myFilter;
    return result;
  }

  private JBIterable<T> filtered(List<T> nodes) {
    JBIterable<T> result = JBIterable.from(nodes);
    return myFilter == null ? result : result.filter(myFilter);
  }

  public JBIterable<T> traverse() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

  /**
   * The whole tree is walked here and kept as a fixed list, so the result does not follow later
   * changes to the tree. The platform's traverser instead walks lazily each time it is iterated.
   */
  public JBIterable<T> traverse(TreeTraversal traversal) {
    List<T> result = new ArrayList<>();
    if (traversal == TreeTraversal.INTERLEAVED_DFS) {
      Deque<T> queue = new ArrayDeque<>();
      for (T root : myRoots) if (accepts(root)) queue.add(root);
      while (!queue.isEmpty()) {
        T node = queue.removeFirst();
        result.add(node);
        List<T> children = children(node);
        for (int i = children.size() - 1; i >= 0; i--) queue.addFirst(children.get(i));
      }
    }
    else {
      for (T root : myRoots) if (accepts(root)) preOrder(root, result);
    }
    return filtered(result);
  }

  /** Depth first, each node before its children. */
  public JBIterable<T> preOrderDfsTraversal() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

  /** The nodes level by level: the roots, then their children, then theirs. */
  public JBIterable<T> bfsTraversal() {
    List<T> result = new ArrayList<>();
    Deque<T> queue = new ArrayDeque<>();
    for (T root : myRoots) if (accepts(root)) queue.add(root);
    while (!queue.isEmpty()) {
      T node = queue.removeFirst();
      result.add(node);
      queue.addAll(children(node));
    }
    return filtered(result);
  }

  /**
   * Depth first, each node met twice: going down into it and coming back up out of it. Its iterator is a
   * {@link TreeTraversal.TracingIt}; children are asked for lazily, so the walk follows changes made while it runs.
   */
  public JBIterable<T> biOrderDfsTraversal() {
    JBTreeTraverser<T> traverser = this;
    return new JBIterable<T>(Collections.<T>emptyList()) {
      @Override
      public java.util.Iterator<T> iterator() {
        return traverser.new BiOrderIt();
      }
    };
  }

  /**
   * Depth first, each node after its children (children asked for lazily, when the walk enters the node). Its
   * iterator is a {@link TreeTraversal.TracingIt}.
   */
  public TreeTraversal.TracingIterable<T> postOrderDfsTraversal() {
    JBTreeTraverser<T> traverser = this;
    return new TreeTraversal.TracingIterable<T>() {
      @Override
      public TreeTraversal.TracingIt<T> iterator() {
        BiOrderIt biOrder = traverser.new BiOrderIt();
        return new TreeTraversal.TracingIt<T>() {
          @Override
          public boolean advance() {
            while (biOrder.advance()) {
              if (!biOrder.isDescending()) return true;
            }
            return false;
          }

          @Override
          public T current() {
            return biOrder.current();
          }

          @Override
          public boolean isDescending() {
            return false;
          }

          @Override
          public JBIterable<T> backtrace() {
            return biOrder.backtrace();
          }
        };
      }
    };
  }

  private final class BiOrderIt extends TreeTraversal.TracingIt<T> {
    private final java.util.Iterator<? extends T> myRootIt = myRoots.iterator();
    private final Deque<T> myPath = new ArrayDeque<>();
    private final Deque<java.util.Iterator<? extends T>> myChildIts = new ArrayDeque<>();
    private boolean myDescending;

    @Override
    public boolean advance() {
      if (!myPath.isEmpty()) {
        if (!myDescending) {
          myPath.removeLast();
          myChildIts.removeLast();
        }
        if (!myPath.isEmpty()) {
          T child = nextAccepted(myChildIts.peekLast());
          if (child != null) push(child);
          else myDescending = false;
          return true;
        }
      }
      while (myRootIt.hasNext()) {
        T root = myRootIt.next();
        if (accepts(root)) {
          push(root);
          return true;
        }
      }
      return false;
    }

    private T nextAccepted(java.util.Iterator<? extends T> it) {
      while (it.hasNext()) {
        T child = it.next();
        if (child != null && accepts(child)) return child;
      }
      return null;
    }

    private void push(T node) {
      myPath.addLast(node);
      Iterable<? extends T> children = myChildren.fun(node);
      myChildIts.addLast(children == null ? Collections.<T>emptyIterator() : children.iterator());
      myDescending = true;
    }

    @Override
    public T current() {
      return myPath.peekLast();
    }

    @Override
    public boolean isDescending() {
      return myDescending;
    }

    @Override
    public JBIterable<T> backtrace() {
      List<T> result = new ArrayList<>(myPath);
      Collections.reverse(result);
      return JBIterable.from(result);
    }
  }

  @Override
  public java.util.Iterator<T> iterator() {
    return traverse().iterator();
  }

  /**
   * This recursion means a very deep tree can overflow the call stack. The platform's traverser
   * keeps its own stack instead.
   */
  private void preOrder(T node, List<T> result) {
    result.add(node);
    for (T child : children(node)) preOrder(child, result);
  }

  private List<T> children(T node) {
    List<T> result = new ArrayList<>();
    if (myExpandOnly != null && !myExpandOnly.value(node)) return result;
    Iterable<? extends T> children = myChildren.fun(node);
    if (children != null) for (T child : children) if (accepts(child)) result.add(child);
    return result;
  }

  private boolean accepts(T node) {
    return myExpand == null || myExpand.value(node);
  }
}
