// Stand-in for the host IDE's debugger: makes the tree of an evaluated value (its root the value's node).
package com.intellij.xdebugger.impl.evaluate.quick;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import javax.swing.JTree;

public class XDebuggerTreeCreator {
  /**
   * All arguments are ignored, unlike the IDE's creator, which builds its tree with them.
   */
  public XDebuggerTreeCreator(Project project, XDebuggerEditorsProvider editorsProvider, XSourcePosition sourcePosition, Object valueMarkers) { }

  /** The tree of the value (the pair's first) named by the pair's second. */
  public JTree createTree(Pair<XValue, String> descriptor) {
    XDebuggerTree tree = new XDebuggerTree();
    tree.setRoot(new XValueNodeImpl(tree, null, descriptor.second, descriptor.first));
    return tree;
  }
}
