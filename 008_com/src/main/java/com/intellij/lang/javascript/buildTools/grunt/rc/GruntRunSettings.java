package com.intellij.lang.javascript.buildTools.grunt.rc;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a Grunt run configuration runs: tasks of a gruntfile with arguments, the interpreter and its options, the environment. */
public final class GruntRunSettings {
  private final NodeJsInterpreterRef myInterpreterRef;
  private final String myNodeOptions;
  private final String myGruntfilePath;
  private final List<String> myTasks;
  private final String myArguments;
  private final EnvironmentVariablesData myEnvData;

  private GruntRunSettings(@NotNull Builder builder) {
    myInterpreterRef = builder.myInterpreterRef;
    myNodeOptions = builder.myNodeOptions;
    // Kept system-dependent so the user sees native separators. For example, "C:/p/Gruntfile.js"
    // becomes "C:\p\Gruntfile.js" on Windows; getGruntfile converts it back before the lookup.
    myGruntfilePath = FileUtil.toSystemDependentName(builder.myGruntfilePath);
    // The copy freezes the tasks, so changing the builder's list later does not affect built
    // settings; a null task name throws here.
    myTasks = List.copyOf(builder.myTasks);
    myArguments = builder.myArguments;
    myEnvData = builder.myEnvData;
  }

  @NotNull
  public NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  @NotNull
  public String getNodeOptions() {
    return myNodeOptions;
  }

  /** The gruntfile's path as the user sees it (system-dependent). */
  @NotNull
  public String getGruntfilePath() {
    return myGruntfilePath;
  }

  @Nullable
  public VirtualFile getGruntfile() {
    // An empty path gives null without a lookup, and a path with no file behind it gives null as
    // well.
    return myGruntfilePath.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(myGruntfilePath));
  }

  @NotNull
  public List<String> getTasks() {
    return myTasks;
  }

  @NotNull
  public String getArguments() {
    return myArguments;
  }

  @NotNull
  public EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  @NotNull
  public Builder toBuilder() {
    return new Builder(this);
  }

  public static final class Builder {
    private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.createProjectRef();
    private String myNodeOptions = "";
    private String myGruntfilePath = "";
    /**
     * With these defaults, build() on a fresh builder gives valid settings: the project
     * interpreter, empty strings, no tasks and the default environment.
     */
    private List<String> myTasks = Collections.emptyList();
    private String myArguments = "";
    private EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;

    public Builder() {
    }

    public Builder(@NotNull GruntRunSettings settings) {
      myInterpreterRef = settings.myInterpreterRef;
      myNodeOptions = settings.myNodeOptions;
      // The path comes back already system-dependent, and converting it again in the constructor
      // leaves it unchanged.
      myGruntfilePath = settings.myGruntfilePath;
      myTasks = settings.myTasks;
      myArguments = settings.myArguments;
      myEnvData = settings.myEnvData;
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
    public Builder setGruntfilePath(@NotNull String gruntfilePath) {
      myGruntfilePath = gruntfilePath;
      return this;
    }

    @NotNull
    public Builder setTasks(@NotNull List<String> tasks) {
      myTasks = tasks;
      return this;
    }

    @NotNull
    public Builder setArguments(@NotNull String arguments) {
      myArguments = arguments;
      return this;
    }

    @NotNull
    public Builder setEnvData(@NotNull EnvironmentVariablesData envData) {
      myEnvData = envData;
      return this;
    }

    @NotNull
    public GruntRunSettings build() {
      return new GruntRunSettings(this);
    }
  }
}
