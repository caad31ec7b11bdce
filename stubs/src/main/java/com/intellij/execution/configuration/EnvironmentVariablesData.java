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

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  /** Puts the variables into the command line (the parent's environment passed on or not, as set). */
  public void configureCommandLine(com.intellij.execution.configurations.GeneralCommandLine commandLine, boolean consoleParentEnvs) {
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
