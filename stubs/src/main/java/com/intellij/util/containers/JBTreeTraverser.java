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

public class JBTreeTraverser<T> {
  private final Function<? super T, ? extends Iterable<? extends T>> myChildren;
  private final Iterable<? extends T> myRoots;
  private final Condition<? super T> myExpand;

  private JBTreeTraverser(Function<? super T, ? extends Iterable<? extends T>> children, Iterable<? extends T> roots, Condition<? super T> expand) {
    myChildren = children;
    myRoots = roots;
    myExpand = expand;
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
    return new JBTreeTraverser<>(myChildren, root == null ? Collections.emptyList() : Collections.singletonList(root), myExpand);
  }

  public JBTreeTraverser<T> withRoots(Iterable<? extends T> roots) {
    return new JBTreeTraverser<>(myChildren, roots, myExpand);
  }

  /** Only the nodes the condition holds for are walked and expanded. */
  public JBTreeTraverser<T> expandAndFilter(Condition<? super T> condition) {
    return new JBTreeTraverser<>(myChildren, myRoots, condition);
  }

  public JBIterable<T> traverse() {
    return traverse(TreeTraversal.PRE_ORDER_DFS);
  }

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
    return JBIterable.from(result);
  }

  private void preOrder(T node, List<T> result) {
    result.add(node);
    for (T child : children(node)) preOrder(child, result);
  }

  private List<T> children(T node) {
    List<T> result = new ArrayList<>();
    Iterable<? extends T> children = myChildren.fun(node);
    if (children != null) for (T child : children) if (accepts(child)) result.add(child);
    return result;
  }

  private boolean accepts(T node) {
    return myExpand == null || myExpand.value(node);
  }
}
