// Stand-in for the host IDE's platform: a named group of a command line's parameters (interpreter options, script, ...).
package com.intellij.execution.configurations;

public class ParamsGroup {
  private final String myId;
  private final ParametersList myParameters = new ParametersList();

  public ParamsGroup(String id) { myId = id; }

  public String getId() { return myId; }

  public void addParameter(String parameter) { myParameters.add(parameter); }

  public void addParameters(String... parameters) { myParameters.addAll(parameters); }

  public ParametersList getParametersList() { return myParameters; }

  /** The group's parameters (the list itself). */
  public java.util.List<String> getParameters() { return myParameters.getParameters(); }
}
