// Stand-in for the host IDE's debugger: a node of a value: "name = {type} value", its children those the value computes.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree;

import javax.swing.Icon;

public class XValueNodeImpl extends XValueContainerNode<XValue> implements XValueNode {
  private final String myName;
  private volatile boolean myHasChildren = true;
  private String myValue;
  private String myType;

  public XValueNodeImpl(XDebuggerTree tree, XDebuggerTreeNode parent, String name, XValue value) {
    super(tree, parent, false, value);
    myName = name;
    value.computePresentation(this, XValuePlace.TREE);
  }

  @Override
  public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
    myType = type;
    myValue = value;
    myHasChildren = hasChildren;
    myText.getTexts().clear();
    myText.getAttributes().clear();
    if (myName != null) myText.append(myName + " = ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    if (type != null && !type.isEmpty()) myText.append("{" + type + "} ", SimpleTextAttributes.GRAY_ATTRIBUTES);
    myText.append(String.valueOf(value), SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public boolean isLeaf() { return !myHasChildren; }

  @Override
  public boolean isObsolete() { return false; }

  public String getName() { return myName; }

  public String getRawValue() { return myValue; }

  public String getType() { return myType; }
}
