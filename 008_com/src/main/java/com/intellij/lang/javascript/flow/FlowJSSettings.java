package com.intellij.lang.javascript.flow;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A project's Flow settings: the Flow executable (a flow-bin package folder or the flow program), whether the Flow server
 * checks types, serves the other services (navigation, completion, types on hover), and whether files are saved for it.
 */
public final class FlowJSSettings {
  /**
   * Built from the Builder's defaults: no executable path, type checking and other services on,
   * auto-save off.
   */
  public static final FlowJSSettings DEFAULT = new Builder().build();

  @NotNull private final String myFlowExecutablePath;
  private final boolean myTypeCheckingEnabled;
  private final boolean myOtherServicesEnabled;
  private final boolean myAutoSaveEnabled;

  private FlowJSSettings(@NotNull String flowExecutablePath, boolean typeCheckingEnabled, boolean otherServicesEnabled, boolean autoSaveEnabled) {
    myFlowExecutablePath = flowExecutablePath;
    myTypeCheckingEnabled = typeCheckingEnabled;
    myOtherServicesEnabled = otherServicesEnabled;
    myAutoSaveEnabled = autoSaveEnabled;
  }

  /** The path as set ("" when none). */
  @NotNull
  public String getFlowExecutablePath() {
    return myFlowExecutablePath;
  }

  /** The executable of the path, or null when none is set. */
  @Nullable
  public FlowJSExecutable getFlowExecutable() {
    // Blank means unset. Paths from the Builder come trimmed, so this sees either "" or a
    // non-blank path. Each call makes a new FlowJSExecutable, which compares equal by path.
    return StringUtil.isEmptyOrSpaces(myFlowExecutablePath) ? null : new FlowJSExecutable(myFlowExecutablePath);
  }

  public boolean isTypeCheckingEnabled() {
    return myTypeCheckingEnabled;
  }

  public boolean isOtherServicesEnabled() {
    return myOtherServicesEnabled;
  }

  public boolean isAutoSaveEnabled() {
    return myAutoSaveEnabled;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FlowJSSettings)) return false;
    FlowJSSettings settings = (FlowJSSettings)o;
    // All four fields take part, the same ones hashCode uses, so equal settings hash alike.
    return myFlowExecutablePath.equals(settings.myFlowExecutablePath) && myTypeCheckingEnabled == settings.myTypeCheckingEnabled &&
           myOtherServicesEnabled == settings.myOtherServicesEnabled && myAutoSaveEnabled == settings.myAutoSaveEnabled;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFlowExecutablePath, myTypeCheckingEnabled, myOtherServicesEnabled, myAutoSaveEnabled);
  }

  public static final class Builder {
    /**
     * These defaults are DEFAULT's values, since DEFAULT is built from them. SettingsState also
     * takes its defaults from DEFAULT.
     */
    private String myFlowExecutablePath = "";
    private boolean myTypeCheckingEnabled = true;
    private boolean myOtherServicesEnabled = true;
    private boolean myAutoSaveEnabled = false;

    public Builder() {
    }

    /**
     * Copies every field, so build() with no changes gives settings equal to the given ones.
     */
    public Builder(@NotNull FlowJSSettings settings) {
      myFlowExecutablePath = settings.myFlowExecutablePath;
      myTypeCheckingEnabled = settings.myTypeCheckingEnabled;
      myOtherServicesEnabled = settings.myOtherServicesEnabled;
      myAutoSaveEnabled = settings.myAutoSaveEnabled;
    }

    public Builder setFlowExecutablePath(@Nullable String path) {
      // null becomes "" and surrounding whitespace is dropped, e.g. " node_modules/flow-bin " is
      // stored as "node_modules/flow-bin".
      myFlowExecutablePath = StringUtil.notNullize(path).trim();
      return this;
    }

    public Builder setTypeCheckingEnabled(boolean enabled) {
      myTypeCheckingEnabled = enabled;
      return this;
    }

    public Builder setOtherServicesEnabled(boolean enabled) {
      myOtherServicesEnabled = enabled;
      return this;
    }

    public Builder setAutoSaveEnabled(boolean enabled) {
      myAutoSaveEnabled = enabled;
      return this;
    }

    public FlowJSSettings build() {
      return new FlowJSSettings(myFlowExecutablePath, myTypeCheckingEnabled, myOtherServicesEnabled, myAutoSaveEnabled);
    }
  }

  /**
   * Flow as a user points at it: the folder of the flow-bin package (its cli.js runs on the project's Node.js) or the flow
   * program itself.
   */
  public static final class FlowJSExecutable {
    @NotNull private final String myPath;

    public FlowJSExecutable(@NotNull String packageOrExePath) {
      myPath = packageOrExePath;
    }

    @NotNull
    public String getPackageOrExePath() {
      return myPath;
    }

    public boolean isPackage() {
      // Decided from the file system on every call. A path that does not exist, or is a file,
      // counts as the program.
      return new File(myPath).isDirectory();
    }

    /** The command line that runs Flow (parameters to add). */
    @NotNull
    public GeneralCommandLine createCommandLine(@NotNull Project project) {
      // A program runs as it is, with its path in the platform's separators.
      if (!isPackage()) return new GeneralCommandLine(FileUtil.toSystemDependentName(myPath));
      NodeJsLocalInterpreter interpreter = NodeJsLocalInterpreter.tryCast(NodeJsInterpreterManager.getInstance(project).getInterpreter());
      // Without a local Node.js interpreter for the project, "node" is left for the system path to
      // resolve.
      String node = interpreter != null ? interpreter.getInterpreterSystemDependentPath() : "node";
      // The package runs through its entry point, <folder>/cli.js.
      return new GeneralCommandLine(node, new File(myPath, "cli.js").getPath());
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof FlowJSExecutable && myPath.equals(((FlowJSExecutable)o).myPath);
    }

    @Override
    public int hashCode() {
      return myPath.hashCode();
    }

    @Override
    public String toString() {
      return myPath;
    }
  }
}
