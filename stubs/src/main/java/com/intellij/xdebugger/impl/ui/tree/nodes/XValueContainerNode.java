// Stand-in for the host IDE's debugger: a node of a value container: its children are computed when first asked for (or when
// startComputingChildren is called); each added child is told to the tree's model.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.frame.XValueGroup;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.tree.TreeNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class XValueContainerNode<ValueContainer extends XValueContainer> extends XDebuggerTreeNode implements XCompositeNode {
  protected final ValueContainer myValueContainer;
  private final List<XDebuggerTreeNode> myChildren = new CopyOnWriteArrayList<>();
  private volatile boolean myComputing;

  protected XValueContainerNode(XDebuggerTree tree, XDebuggerTreeNode parent, boolean leaf, ValueContainer valueContainer) {
    super(tree, parent, leaf);
    myValueContainer = valueContainer;
  }

  public ValueContainer getValueContainer() { return myValueContainer; }

  /** Computes the children (once). */
  public void startComputingChildren() {
    if (myComputing) return;
    myComputing = true;
    myValueContainer.computeChildren(this);
  }

  @Override
  public List<? extends TreeNode> getChildren() {
    if (!isLeaf()) startComputingChildren();
    return myChildren;
  }

  @Override
  public void addChildren(XValueChildrenList children, boolean last) {
    List<XDebuggerTreeNode> added = new ArrayList<>();
    for (XValueGroup group : children.getTopGroups()) added.add(new XValueGroupNode(myTree, this, group));
    for (int i = 0; i < children.size(); i++) added.add(new XValueNodeImpl(myTree, this, children.getName(i), children.getValue(i)));
    for (XValueGroup group : children.getBottomGroups()) added.add(new XValueGroupNode(myTree, this, group));
    int first = myChildren.size();
    myChildren.addAll(added);
    if (!added.isEmpty()) myTree.nodesInserted(this, first, added);
  }

  @Override
  public void setErrorMessage(String errorMessage) {
    MessageTreeNode node = new MessageTreeNode(myTree, this, errorMessage, false);
    int first = myChildren.size();
    myChildren.add(node);
    myTree.nodesInserted(this, first, List.of(node));
  }

  @Override
  public void tooManyChildren(int remaining) {
    MessageTreeNode node = new MessageTreeNode(myTree, this, "...", true);
    myChildren.add(node);
    myTree.nodesInserted(this, myChildren.size() - 1, List.of(node));
  }

  /** A group of values (a scope) as a node. */
  static final class XValueGroupNode extends XValueContainerNode<XValueGroup> {
    XValueGroupNode(XDebuggerTree tree, XDebuggerTreeNode parent, XValueGroup group) {
      super(tree, parent, false, group);
      myText.append(group.getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }
  }
}
