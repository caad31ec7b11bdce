// Stand-in for the host IDE's diagram framework: an edge between two nodes with the kind of relationship it shows.
package com.intellij.diagram;

/**
 * Source, target and relationship are fixed at construction, and none is checked for null.
 */
public class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;

  public DiagramEdgeBase(DiagramNode<T> source, DiagramNode<T> target, DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public DiagramNode<T> getSource() { return mySource; }

  @Override
  public DiagramNode<T> getTarget() { return myTarget; }

  public DiagramRelationshipInfo getRelationship() { return myRelationship; }
}
