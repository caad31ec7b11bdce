package com.intellij.diagram;

/**
 * A directed edge of a diagram, from its source node to its target node.
 */
public interface DiagramEdge<T> {
  /**
   * Direction matters: the edge runs from source to target.
   */
  DiagramNode<T> getSource();

  DiagramNode<T> getTarget();
}
