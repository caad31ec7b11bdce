// Stand-in for the host IDE's platform: the parameters of a command line, then those of its named groups (in the order added).
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters;
  private final List<ParamsGroup> myGroups = new ArrayList<>();

  public ParametersList() { this(new ArrayList<>()); }

  ParametersList(List<String> parameters) { myParameters = parameters; }

  public void add(String parameter) { myParameters.add(parameter); }

  /** Removes every parameter and group. */
  public void clearAll() {
    myParameters.clear();
    myGroups.clear();
  }

  public void addAll(String... parameters) { myParameters.addAll(Arrays.asList(parameters)); }

  public void addAll(List<String> parameters) { myParameters.addAll(parameters); }

  /** Replaces the parameter at the index (of this list's own, not its groups'). */
  public void set(int index, String parameter) { myParameters.set(index, parameter); }

  /** This list's own parameters (not its groups'). */
  public List<String> getParameters() { return myParameters; }

  public ParamsGroup addParamsGroup(String groupId) {
    ParamsGroup group = new ParamsGroup(groupId);
    myGroups.add(group);
    return group;
  }

  public ParamsGroup getParamsGroup(String groupId) {
    for (ParamsGroup group : myGroups) if (group.getId().equals(groupId)) return group;
    return null;
  }

  public List<ParamsGroup> getParamsGroups() { return myGroups; }

  /** All parameters: this list's own, then each group's. */
  public List<String> getList() {
    List<String> result = new ArrayList<>(myParameters);
    for (ParamsGroup group : myGroups) result.addAll(group.getParametersList().getList());
    return result;
  }

  public String[] getArray() { return getList().toArray(new String[0]); }

  /** The words of a command line (quotes group words). */
  public static String[] parse(String line) { return com.intellij.util.execution.ParametersListUtil.parseToArray(line); }
}
