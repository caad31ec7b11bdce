package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.util.io.FileUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * What an npm run configuration runs: the command (with script names for "run") of a package.json, its arguments, the
 * interpreter and its options, the package manager and the environment.
 */
public final class NpmRunSettings {
  private final String myPackageJsonSystemIndependentPath;
  private final NpmCommand myCommand;
  private final List<String> myScriptNames;
  private final String myArguments;
  private final NodeJsInterpreterRef myInterpreterRef;
  private final String myNodeOptions;
  private final NodePackageRef myPackageManagerPackageRef;
  private final EnvironmentVariablesData myEnvData;

  private NpmRunSettings(@NotNull Builder builder) {
    // The path is kept with "/" separators, so the same file given with either separator compares
    // equal and is stored in one form. getPackageJsonSystemDependentPath converts it back.
    myPackageJsonSystemIndependentPath = FileUtil.toSystemIndependentName(builder.myPackageJsonPath);
    myCommand = builder.myCommand;
    // An unmodifiable copy: later changes to the list handed to the builder do not reach the
    // settings. It throws NullPointerException on a null element.
    myScriptNames = List.copyOf(builder.myScriptNames);
    myArguments = builder.myArguments;
    myInterpreterRef = builder.myInterpreterRef;
    myNodeOptions = builder.myNodeOptions;
    myPackageManagerPackageRef = builder.myPackageManagerPackageRef;
    myEnvData = builder.myEnvData;
  }

  @NotNull
  public static Builder builder() {
    return new Builder();
  }

  @NotNull
  public Builder toBuilder() {
    return new Builder(this);
  }

  @NotNull
  public String getPackageJsonSystemIndependentPath() {
    return myPackageJsonSystemIndependentPath;
  }

  @NotNull
  public String getPackageJsonSystemDependentPath() {
    return FileUtil.toSystemDependentName(myPackageJsonSystemIndependentPath);
  }

  @NotNull
  public NpmCommand getCommand() {
    return myCommand;
  }

  @NotNull
  public List<String> getScriptNames() {
    return myScriptNames;
  }

  @NotNull
  public String getArguments() {
    return myArguments;
  }

  @NotNull
  public NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  @NotNull
  public String getNodeOptions() {
    return myNodeOptions;
  }

  @NotNull
  public NodePackageRef getPackageManagerPackageRef() {
    return myPackageManagerPackageRef;
  }

  @NotNull
  public EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  @Override
  public boolean equals(Object o) {
    // Also false for null, so the fields below are never read from a null.
    if (!(o instanceof NpmRunSettings)) return false;
    NpmRunSettings that = (NpmRunSettings)o;
    return myPackageJsonSystemIndependentPath.equals(that.myPackageJsonSystemIndependentPath) && myCommand == that.myCommand &&
           myScriptNames.equals(that.myScriptNames) && myArguments.equals(that.myArguments) && myInterpreterRef.equals(that.myInterpreterRef) &&
           myNodeOptions.equals(that.myNodeOptions) && myPackageManagerPackageRef.equals(that.myPackageManagerPackageRef) &&
           myEnvData.equals(that.myEnvData);
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields equals compares, so equal settings still hash equally.
    // Settings that differ only in the interpreter, options, package manager or environment
    // collide.
    return Objects.hash(myPackageJsonSystemIndependentPath, myCommand, myScriptNames, myArguments);
  }

  public static final class Builder {
    private String myPackageJsonPath = "";
    private NpmCommand myCommand = NpmCommand.RUN_SCRIPT;
    private List<String> myScriptNames = Collections.emptyList();
    private String myArguments = "";
    private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.createProjectRef();
    private String myNodeOptions = "";
    private NodePackageRef myPackageManagerPackageRef = NpmUtil.createProjectPackageManagerPackageRef();
    private EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;

    public Builder() {
    }

    public Builder(@NotNull NpmRunSettings settings) {
      // The stored path is already system-independent; build converts it again, which leaves it
      // unchanged.
      myPackageJsonPath = settings.myPackageJsonSystemIndependentPath;
      myCommand = settings.myCommand;
      // The list is already an unmodifiable copy, so sharing it cannot let the two settings
      // diverge.
      myScriptNames = settings.myScriptNames;
      myArguments = settings.myArguments;
      myInterpreterRef = settings.myInterpreterRef;
      myNodeOptions = settings.myNodeOptions;
      myPackageManagerPackageRef = settings.myPackageManagerPackageRef;
      myEnvData = settings.myEnvData;
    }

    @NotNull
    public Builder setPackageJsonPath(@NotNull String packageJsonPath) {
      myPackageJsonPath = packageJsonPath;
      return this;
    }

    @NotNull
    public Builder setCommand(@NotNull NpmCommand command) {
      myCommand = command;
      return this;
    }

    @NotNull
    public Builder setScriptNames(@NotNull List<String> scriptNames) {
      myScriptNames = scriptNames;
      return this;
    }

    @NotNull
    public Builder setArguments(@NotNull String arguments) {
      myArguments = arguments;
      return this;
    }

    @NotNull
    public Builder setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
      myInterpreterRef = interpreterRef;
      return this;
    }

    @NotNull
    public Builder setNodeOptions(@NotNull String nodeOptions) {
      myNodeOptions = nodeOptions;
      return this;
    }

    @NotNull
    public Builder setPackageManagerPackageRef(@NotNull NodePackageRef packageManagerPackageRef) {
      myPackageManagerPackageRef = packageManagerPackageRef;
      return this;
    }

    @NotNull
    public Builder setEnvData(@NotNull EnvironmentVariablesData envData) {
      myEnvData = envData;
      return this;
    }

    @NotNull
    public NpmRunSettings build() {
      return new NpmRunSettings(this);
    }
  }
}
