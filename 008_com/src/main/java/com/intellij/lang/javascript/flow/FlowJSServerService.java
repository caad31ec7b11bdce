package com.intellij.lang.javascript.flow;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Flow server of a project, and what the settings ask of Flow: whether an executable runs, where Flow may be found.
 */
public abstract class FlowJSServerService {
  private static final int VERSION_TIMEOUT_MILLIS = 30000;

  /** Why the executable cannot serve ("flow version" fails), or null when it can. */
  @Nullable
  public static String isFlowServerAvailable(@NotNull FlowJSSettings.FlowJSExecutable executable, @NotNull Project project) {
    GeneralCommandLine commandLine = executable.createCommandLine(project);
    commandLine.addParameter("version");
    String basePath = project.getBasePath();
    if (basePath != null) commandLine.setWorkDirectory(basePath);
    try {
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess(VERSION_TIMEOUT_MILLIS);
      if (output.isTimeout()) return "'" + commandLine.getCommandLineString() + "' did not answer";
      if (output.getExitCode() != 0) {
        String error = StringUtil.trim(output.getStderr());
        return StringUtil.isEmpty(error) ? "'" + commandLine.getCommandLineString() + "' exited with " + output.getExitCode() : error;
      }
      return null;
    }
    catch (ExecutionException e) {
      return e.getMessage();
    }
  }

  /** The Flow executables found: the flow-bin packages of the project's node_modules, then "flow" on the PATH. */
  @NotNull
  public static List<FlowJSSettings.FlowJSExecutable> calcPossibleFlowExecutableFiles(@NotNull Project project) {
    List<FlowJSSettings.FlowJSExecutable> result = new ArrayList<>();
    VirtualFile baseDir = ProjectUtil.guessProjectDir(project);
    VirtualFile flowBin = baseDir == null ? null : baseDir.findFileByRelativePath("node_modules/flow-bin");
    if (flowBin != null && flowBin.isDirectory()) result.add(new FlowJSSettings.FlowJSExecutable(flowBin.getPath()));
    String path = System.getenv("PATH");
    if (path != null) {
      for (String dir : path.split(File.pathSeparator)) {
        File flow = new File(dir, "flow");
        if (flow.canExecute()) {
          result.add(new FlowJSSettings.FlowJSExecutable(flow.getPath()));
          break;
        }
      }
    }
    return result;
  }

  /** Stops the server's process (started again when next needed where restart is asked). */
  public abstract void terminateStartedProcess(boolean restart);
}
