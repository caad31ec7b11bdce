package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.util.EnvironmentUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The environment of a container: variables added later replace earlier ones of the same name; with the parent environment passed,
 * this machine's variables come first and are replaced by every added one.
 */
public class EnvsBuilder {
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvironment;

  private EnvsBuilder() {
  }

  @NotNull
  public static EnvsBuilder builder() {
    return new EnvsBuilder();
  }

  @NotNull
  public EnvsBuilder addEnvs(@NotNull Map<String, String> envs) {
    myEnvs.putAll(envs);
    return this;
  }

  @NotNull
  public EnvsBuilder addEnvs(@NotNull List<? extends DockerEnvVar> envs) {
    for (DockerEnvVar env : envs) myEnvs.put(env.getName(), env.getValue());
    return this;
  }

  @NotNull
  public EnvsBuilder withPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
    return this;
  }

  @NotNull
  public Map<String, String> buildEnvs() {
    Map<String, String> result = new LinkedHashMap<>();
    if (myPassParentEnvironment) result.putAll(EnvironmentUtil.getEnvironmentMap());
    result.putAll(myEnvs);
    return result;
  }
}
