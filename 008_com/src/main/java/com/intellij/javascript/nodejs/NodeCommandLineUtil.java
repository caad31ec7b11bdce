package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * Command lines, process handlers and consoles for running Node.js.
 */
public final class NodeCommandLineUtil {
  private NodeCommandLineUtil() {
  }

  /** A command line in the console's environment, run through a terminal (pseudo-terminal) when asked. */
  @NotNull
  public static GeneralCommandLine createCommandLine(boolean usePty) {
    // A PtyCommandLine runs the process in a pseudo-terminal; otherwise it runs with plain pipes.
    GeneralCommandLine commandLine = usePty ? new PtyCommandLine() : new GeneralCommandLine();
    commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    // The process's output is decoded as UTF-8.
    commandLine.withCharset(StandardCharsets.UTF_8);
    return commandLine;
  }

  /**
   * Lets node's own output keep its colours in the console and keeps the npm update check quiet; npm and npx run by the command
   * line ask the registry of the setting {@code npm.registry.url} (a system property) where given.
   */
  public static void configureUsefulEnvironment(@NotNull GeneralCommandLine commandLine) {
    // putIfAbsent keeps any value already in the command line's environment.
    commandLine.getEnvironment().putIfAbsent("NO_UPDATE_NOTIFIER", "true");
    String registry = System.getProperty("npm.registry.url");
    // This is set only when the system property exists, and an npm_config_registry already present
    // wins.
    if (registry != null) commandLine.getEnvironment().putIfAbsent("npm_config_registry", registry);
  }

  @NotNull
  public static ProcessHandler createProcessHandler(@NotNull GeneralCommandLine commandLine, boolean withColors) throws ExecutionException {
    // With colours the handler also reads the ANSI colour codes and can kill the process; without
    // them a plain OS process handler is used.
    return withColors ? new KillableColoredProcessHandler(commandLine) : new OSProcessHandler(commandLine);
  }

  @NotNull
  public static ConsoleView createConsole(@NotNull ProcessHandler processHandler, @NotNull Project project, boolean viewer) {
    return new ConsoleViewImpl();
  }

  /** Runs the command line to its end, waiting at most the timeout (then the output is marked as timed out). */
  @NotNull
  public static ProcessOutput execute(@NotNull GeneralCommandLine commandLine, int timeoutMillis) throws ExecutionException {
    // The timeout is in milliseconds.
    return new CapturingProcessHandler(commandLine).runProcess(timeoutMillis);
  }

  /** The address node's inspector listens on by default. */
  @NotNull
  public static InetAddress getNodeLoopbackAddress() {
    return InetAddress.getLoopbackAddress();
  }

  /**
   * Whether the process speaks the inspector protocol (Chrome's, node 6.3 and later) rather than the legacy V8 debugger
   * protocol, which only a {@code --debug} or {@code --debug-brk} option asks for.
   */
  public static boolean shouldUseWipConnection(@org.jetbrains.annotations.Nullable ProcessHandler processHandler) {
    if (processHandler instanceof OSProcessHandler) {
      String commandLine = ((OSProcessHandler)processHandler).getCommandLine();
      // "--debug=5858", "--debug-brk" and a bare "--debug" (followed by whitespace or at the end)
      // mean the legacy protocol. "--inspect" and "--debugger" do not, and a null command line
      // counts as the inspector.
      return commandLine == null || !(commandLine.contains("--debug=") || commandLine.contains("--debug-brk") || commandLine.matches(".*--debug(\\s.*)?"));
    }
    // Any other handler, null included, is taken to speak the inspector protocol.
    return true;
  }
}
