// Stand-in for the host IDE's debugger: the children of a node: named values, in order.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XValueChildrenList {
  public static final XValueChildrenList EMPTY = new XValueChildrenList(Collections.emptyList(), Collections.emptyList());

  private final List<String> myNames;
  private final List<XValue> myValues;

  public XValueChildrenList() { this(new ArrayList<>(), new ArrayList<>()); }

  public XValueChildrenList(int initialCapacity) { this(new ArrayList<>(initialCapacity), new ArrayList<>(initialCapacity)); }

  private XValueChildrenList(List<String> names, List<XValue> values) {
    myNames = names;
    myValues = values;
  }

  public void add(String name, XValue value) {
    myNames.add(name);
    myValues.add(value);
  }

  public void add(XNamedValue value) { add(value.getName(), value); }

  public static XValueChildrenList singleton(XNamedValue value) { return singleton(value.getName(), value); }

  public int size() { return myValues.size(); }

  private final List<XValueGroup> myTopGroups = new ArrayList<>();
  private final List<XValueGroup> myBottomGroups = new ArrayList<>();

  public static XValueChildrenList singleton(String name, XValue value) {
    XValueChildrenList list = new XValueChildrenList(1);
    list.add(name, value);
    return list;
  }

  /** A group shown above the values (e.g. a frame's local scope). */
  public void addTopGroup(XValueGroup group) { myTopGroups.add(group); }

  /** A group shown below the values (e.g. a frame's global scope). */
  public void addBottomGroup(XValueGroup group) { myBottomGroups.add(group); }

  public List<XValueGroup> getTopGroups() { return myTopGroups; }

  public List<XValueGroup> getBottomGroups() { return myBottomGroups; }

  public String getName(int i) { return myNames.get(i); }

  public XValue getValue(int i) { return myValues.get(i); }
}
