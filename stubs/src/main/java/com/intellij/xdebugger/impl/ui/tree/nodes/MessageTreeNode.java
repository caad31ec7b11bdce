// Stand-in for the host IDE's debugger: a node showing a message (an error, "..." for more children to load).
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.tree.TreeNode;
import java.util.Collections;
import java.util.List;

public class MessageTreeNode extends XDebuggerTreeNode {
  private final boolean myEllipsis;

  public MessageTreeNode(XDebuggerTree tree, XDebuggerTreeNode parent, String message, boolean ellipsis) {
    super(tree, parent, true);
    myEllipsis = ellipsis;
    myText.append(message, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public boolean isEllipsis() { return myEllipsis; }

  @Override
  public List<? extends TreeNode> getChildren() { return Collections.emptyList(); }
}
