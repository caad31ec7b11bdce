// Stand-in for the host IDE's platform: a node of a simple tree: its presentation (updated by update), children, weight (heavier
// nodes first) and what it is equal by.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;
import java.util.Arrays;

public abstract class SimpleNode extends NodeDescriptor<Object> {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];

  private PresentationData myPresentation;

  protected SimpleNode(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected SimpleNode() {
    this(null, null);
  }

  protected SimpleNode(SimpleNode parent) {
    this(parent == null ? null : parent.getProject(), parent);
  }

  public abstract SimpleNode[] getChildren();

  /** Fills the presentation (its text, its icon). */
  protected void update(PresentationData presentation) { }

  /**
   * Always true in this stub, changed or not; the platform's node says whether the presentation
   * changed.
   */
  @Override
  public final boolean update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    myPresentation = presentation;
    return true;
  }

  public final PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }

  public String getName() {
    String text = getPresentation().getPresentableText();
    return text == null ? "" : text;
  }

  public boolean isAlwaysLeaf() { return false; }

  public int getWeight() { return 10; }

  /** What the node is equal by (itself by default). */
  public Object[] getEqualityObjects() { return new Object[]{this}; }

  @Override
  public Object getElement() { return this; }

  /** A double click or Enter on the node. */
  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) { }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || o.getClass() != getClass()) return false;
    Object[] mine = getEqualityObjects();
    return !(mine.length == 1 && mine[0] == this) && Arrays.equals(mine, ((SimpleNode)o).getEqualityObjects());
  }

  @Override
  public int hashCode() {
    Object[] mine = getEqualityObjects();
    return mine.length == 1 && mine[0] == this ? System.identityHashCode(this) : Arrays.hashCode(mine);
  }

  @Override
  public String toString() { return getName(); }
}
