// Stand-in for the host IDE's script debugger core: a variable as the debugger's value: its presentation (type and text; objects as
// their view support presents them) and children (an object's properties the member filter shows, sorted by name).
package org.jetbrains.debugger;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XNamedValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.values.ObjectValue;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VariableView extends XNamedValue implements VariableContext {
  private final Variable myVariable;
  private final VariableContext myContext;

  public VariableView(Variable variable, VariableContext context) {
    this(variable.getName(), variable, context);
  }

  public VariableView(String name, Variable variable, VariableContext context) {
    super(name);
    myVariable = variable;
    myContext = context;
  }

  public Variable getVariable() { return myVariable; }

  public Value getValue() { return myVariable.getValue(); }

  public String getVariableName() { return myVariable.getName(); }

  @Override public EvaluateContext getEvaluateContext() { return myContext.getEvaluateContext(); }
  @Override public VariableContext getParent() { return myContext; }
  @Override public boolean watchableAsEvaluationExpression() { return myContext.watchableAsEvaluationExpression(); }
  @Override public DebuggerViewSupport getViewSupport() { return myContext.getViewSupport(); }
  @Override public Promise<MemberFilter> getMemberFilter() { return myContext.getMemberFilter(); }
  @Override public Scope getScope() { return myContext.getScope(); }
  @Override public Vm getVm() { return myContext.getVm(); }

  @Override
  public void computePresentation(XValueNode node, XValuePlace place) {
    Value value = getValue();
    if (value == null) {
      node.setPresentation(null, null, "<not available>", false);
      return;
    }
    ValueType type = value.getType();
    if (value instanceof ObjectValue) {
      if (type == ValueType.ARRAY) getViewSupport().computeArrayPresentation(value, myVariable, this, node, null);
      else if (type == ValueType.FUNCTION) node.setPresentation(null, "function", value.getValueString() == null ? ((ObjectValue)value).getClassName() : value.getValueString(), true);
      else getViewSupport().computeObjectPresentation((ObjectValue)value, myVariable, this, node, null);
      return;
    }
    String text = value.getValueString();
    node.setPresentation(null, type.name().toLowerCase(), type == ValueType.STRING ? "\"" + text + "\"" : text, false);
  }

  @Override
  public void computeChildren(XCompositeNode node) {
    Value value = getValue();
    if (!(value instanceof ObjectValue)) {
      node.addChildren(XValueChildrenList.EMPTY, true);
      return;
    }
    ((ObjectValue)value).getProperties().onSuccess(properties -> getMemberFilter().onSuccess(filter -> {
      if (node.isObsolete()) return;
      List<Variable> shown = new ArrayList<>();
      for (Variable property : properties) if (filter.isMemberVisible(property)) shown.add(property);
      shown.sort(Comparator.comparing(Variable::getName, VariableView::compareNames));
      XValueChildrenList list = new XValueChildrenList(shown.size());
      for (Variable property : shown) list.add(new VariableView(property, this));
      node.addChildren(list, true);
    })).onError(error -> node.setErrorMessage(error.getMessage() == null ? error.toString() : error.getMessage()));
  }

  /** The text an object shows (its description, else its class name). */
  public static String getObjectValueDescription(ObjectValue value) {
    String description = value.getValueString();
    return description != null ? description : value.getClassName() != null ? value.getClassName() : "Object";
  }

  /** Indexes in numeric order before other names. */
  private static int compareNames(String a, String b) {
    boolean aIndex = !a.isEmpty() && a.chars().allMatch(Character::isDigit);
    boolean bIndex = !b.isEmpty() && b.chars().allMatch(Character::isDigit);
    if (aIndex && bIndex) return a.length() != b.length() ? Integer.compare(a.length(), b.length()) : a.compareTo(b);
    if (aIndex != bIndex) return aIndex ? -1 : 1;
    return a.compareTo(b);
  }
}
