// Stand-in for the IDE's Python plug-in: a Python value as the debugger shows it: its name, type, text, whether it holds others (then
// its children are loaded through the frame accessor), and the value it belongs to.
package com.jetbrains.python.debugger;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

public class PyDebugValue extends XNamedValue {
  /** When the debugger loads the values of variables: at once, later one by one, or when asked. */
  public enum ValuesPolicy { SYNC, ASYNC, ON_DEMAND }

  private final String myType;
  private final String myTypeQualifier;
  private final String myValue;
  private final boolean myContainer;
  private PyDebugValue myParent;
  private PyFrameAccessor myFrameAccessor;

  public PyDebugValue(String name, String type, String typeQualifier, String value, boolean container, PyDebugValue parent,
                      PyFrameAccessor frameAccessor) {
    super(name);
    myType = type;
    myTypeQualifier = typeQualifier;
    myValue = value;
    myContainer = container;
    myParent = parent;
    myFrameAccessor = frameAccessor;
  }

  public String getType() { return myType; }

  public String getTypeQualifier() { return myTypeQualifier; }

  public String getValue() { return myValue; }

  public boolean isContainer() { return myContainer; }

  public PyDebugValue getParent() { return myParent; }

  public void setParent(PyDebugValue parent) { myParent = parent; }

  public PyFrameAccessor getFrameAccessor() { return myFrameAccessor; }

  public void setFrameAccessor(PyFrameAccessor frameAccessor) { myFrameAccessor = frameAccessor; }

  @Override
  public void computePresentation(XValueNode node, XValuePlace place) {
    node.setPresentation(null, myType, myValue, myContainer);
  }

  @Override
  public void computeChildren(XCompositeNode node) {
    if (!myContainer || myFrameAccessor == null) {
      super.computeChildren(node);
      return;
    }
    try {
      XValueChildrenList children = myFrameAccessor.loadVariable(this);
      node.addChildren(children == null ? XValueChildrenList.EMPTY : children, true);
    }
    catch (PyDebuggerException e) {
      node.setErrorMessage(e.getMessage());
    }
  }

  @Override
  public String toString() { return myName + " = {" + myType + "} " + myValue; }
}
