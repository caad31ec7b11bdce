// Stand-in for the host IDE's platform: a simple tree node that builds its children once (until cleaned up).
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

public abstract class CachingSimpleNode extends SimpleNode {
  private SimpleNode[] myChildren;

  protected CachingSimpleNode(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected CachingSimpleNode(SimpleNode parent) {
    super(parent);
  }

  @Override
  public final synchronized SimpleNode[] getChildren() {
    if (myChildren == null) myChildren = buildChildren();
    return myChildren;
  }

  protected abstract SimpleNode[] buildChildren();

  /** Forgets the children (built again when next asked for). */
  public synchronized void cleanUpCache() { myChildren = null; }
}
