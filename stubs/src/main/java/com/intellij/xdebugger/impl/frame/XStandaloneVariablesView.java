// Stand-in for the host IDE's debugger: the variables of a frame as a tree, outside a debug session. Rebuilding computes the frame's
// children off the event dispatch thread and shows each as "name = {type} value" (children of a value are computed when asked).
package com.intellij.xdebugger.impl.frame;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import java.awt.BorderLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class XStandaloneVariablesView implements Disposable {
  private final XStackFrame myStackFrame;
  private final DefaultMutableTreeNode myRoot = new DefaultMutableTreeNode("variables");
  private final JTree myTree = new JTree(new DefaultTreeModel(myRoot));
  private final JPanel myPanel = new JPanel(new BorderLayout());

  public XStandaloneVariablesView(Project project, XDebuggerEditorsProvider editorsProvider, XStackFrame stackFrame) {
    // The project and editors provider are ignored, and no tree is built until rebuildView, unlike
    // the IDE's view, which builds one at construction.
    myStackFrame = stackFrame;
    myTree.setRootVisible(false);
    myPanel.add(new JScrollPane(myTree), BorderLayout.CENTER);
  }

  public JComponent getPanel() { return myPanel; }

  public JTree getTree() { return myTree; }

  /** Computes the frame's variables again (on a pooled thread) and shows them. */
  public void rebuildView() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("variables");
      compute(myStackFrame, root);
      SwingUtilities.invokeLater(() -> {
        myRoot.removeAllChildren();
        while (root.getChildCount() > 0) myRoot.add((DefaultMutableTreeNode)root.getChildAt(0));
        ((DefaultTreeModel)myTree.getModel()).reload();
      });
    });
  }

  /** Computes the container's children into the tree node (blocking until the container handed them all). */
  private static void compute(XValueContainer container, DefaultMutableTreeNode parent) {
    container.computeChildren(new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) {
          String name = children.getName(i);
          XValue value = children.getValue(i);
          String[] text = new String[]{name};
          value.computePresentation(new XValueNode() {
            @Override
            public void setPresentation(Icon icon, String type, String presentation, boolean hasChildren) {
              text[0] = name + " = " + (type == null || type.isEmpty() ? "" : "{" + type + "} ") + presentation;
            }
          }, XValuePlace.TREE);
          // This is a plain leaf node, so a value's own children are never asked for, unlike the
          // IDE's tree, where expanding a node computes them.
          parent.add(new DefaultMutableTreeNode(text[0]));
        }
      }

      @Override
      public void setErrorMessage(String errorMessage) {
        parent.add(new DefaultMutableTreeNode(errorMessage));
      }
    });
  }

  @Override
  public void dispose() { }
}
