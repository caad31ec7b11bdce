// Stand-in for the host IDE's platform: a directed graph read through its nodes and their in/out neighbours, with only the members the parts call.
package com.intellij.util.graph;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public interface Graph<Node> {
  @NotNull
  Collection<Node> getNodes();

  /** The nodes with an edge to n. */
  @NotNull
  Iterator<Node> getIn(Node n);

  /** The nodes n has an edge to. */
  @NotNull
  Iterator<Node> getOut(Node n);
}
