// Stand-in for the host IDE's platform: environment variables set for a run, and whether the parent's environment is passed on.
package com.intellij.execution.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Collections.emptyMap(), true);

  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = Collections.unmodifiableMap(new LinkedHashMap<>(envs));
    myPassParentEnvs = passParentEnvs;
  }

  public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
    return new EnvironmentVariablesData(envs, passParentEnvs);
  }

  /** Reads the variables stored in the element (an `envs` child of `env name value`; `pass-parent-envs`), else the default. */
  public static EnvironmentVariablesData readExternal(org.jdom.Element element) {
    org.jdom.Element envs = element.getChild("envs");
    Map<String, String> map = new LinkedHashMap<>();
    if (envs != null) for (Object env : envs.getChildren("env")) map.put(((org.jdom.Element)env).getAttributeValue("name"), ((org.jdom.Element)env).getAttributeValue("value"));
    return create(map, !"false".equals(element.getAttributeValue("pass-parent-envs")));
  }

  public void writeExternal(org.jdom.Element element) {
    org.jdom.Element envs = new org.jdom.Element("envs");
    myEnvs.forEach((name, value) -> envs.addContent(new org.jdom.Element("env").setAttribute("name", name).setAttribute("value", value)));
    if (!myEnvs.isEmpty()) element.addContent(envs);
    if (!myPassParentEnvs) element.setAttribute("pass-parent-envs", "false");
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  /** Puts the variables into the command line (the parent's environment passed on or not, as set). */
  public void configureCommandLine(com.intellij.execution.configurations.GeneralCommandLine commandLine, boolean consoleParentEnvs) {
    // consoleParentEnvs is ignored here: passing on always means CONSOLE, while the platform uses
    // SYSTEM when it is false.
    commandLine.withParentEnvironmentType(myPassParentEnvs ? com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                           : com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.NONE);
    commandLine.withEnvironment(myEnvs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof EnvironmentVariablesData && myPassParentEnvs == ((EnvironmentVariablesData)o).myPassParentEnvs &&
           myEnvs.equals(((EnvironmentVariablesData)o).myEnvs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEnvs, myPassParentEnvs);
  }
}
