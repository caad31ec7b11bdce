// Stand-in for the host IDE's platform: orders of walking a tree, with only the members the parts call.
package com.intellij.util.containers;

public enum TreeTraversal {
  /** Depth first, each node before its children. */
  PRE_ORDER_DFS,
  /** Depth first, the children of a node before going deeper into the first of them. */
  INTERLEAVED_DFS
}
