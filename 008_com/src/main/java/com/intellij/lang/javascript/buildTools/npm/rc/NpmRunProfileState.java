/*
 * Builds and starts an npm or yarn-like process from saved run settings, then wires it to a
 * console. The blocking execute delegates to the promise-based execute with no debug configurator
 * and waits for the result. The promise-based path builds the command line in createCommandLine,
 * where an optional debug configurator acts before and after the shared static
 * configureCommandLine. It then creates the process handler and console and folds the command
 * line. The NODE_DEBUG_OPTION environment variable carries debug arguments into package.json
 * scripts, and findTasksNotConfiguredForDebug checks which scripts do not reference it.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.util.ProgramParametersConfigurator;
import com.intellij.javascript.debugger.CommandLineDebugConfigurator;
import com.intellij.javascript.debugger.DebugPortConfigurator;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter;
import com.intellij.javascript.nodejs.NodeStackTraceFilter;
import com.intellij.javascript.nodejs.debug.NodeDebugCommandLineConfigurator;
import com.intellij.javascript.nodejs.debug.NodeLocalDebuggableRunProfileState;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.ConsoleCommandLineFolder;
import com.intellij.lang.javascript.buildTools.TypeScriptErrorConsoleFilter;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class NpmRunProfileState implements RunProfileState, NodeLocalDebuggableRunProfileState {

  private final NpmRunSettings myRunSettings;
  private final NodeJsInterpreter myNodeInterpreter;
  private final ExecutionEnvironment myEnvironment;

  public NpmRunProfileState(@NotNull NpmRunSettings runSettings, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    // The interpreter is resolved once here, so a failure to resolve it surfaces from the
    // constructor rather than from a later execute call.
    myNodeInterpreter = runSettings.getInterpreterRef().resolveNotNull(environment.getProject());
    myRunSettings = runSettings;
    myEnvironment = environment;
  }

  @Override
  @Nullable
  public ExecutionResult execute(Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    try {
      // Null means no debug configurator. The promise-based execute returns either an already
      // resolved or an already rejected promise, so a pending state is logged as an error.
      Promise<ExecutionResult> promise = execute(null);
      if (promise.getState() == Promise.State.PENDING) {
        Logger.getInstance(NpmRunProfileState.class).error("resolved promise must be returned");
      }
      // A rejected promise surfaces here as java.util.concurrent.ExecutionException. The catch
      // below wraps it, and a timeout, in an unchecked RuntimeException rather than the platform
      // ExecutionException this method declares.
      return promise.blockingGet(10);
    }
    catch (java.util.concurrent.ExecutionException | TimeoutException e) {
      throw new RuntimeException(e);
    }
  }

  @NotNull
  @Override
  public Promise<ExecutionResult> execute(@Nullable CommandLineDebugConfigurator configurator) {
    GeneralCommandLine commandLine;
    ProcessHandler processHandler;
    try {
      commandLine = createCommandLine(configurator);
      processHandler = NodeCommandLineUtil.createProcessHandler(commandLine, true);
    }
    catch (Exception e) {
      // Any failure while building the command line or starting the process becomes a rejected
      // promise instead of a thrown exception.
      return Promises.rejectedPromise(e);
    }

    // Only Node debug configurators trigger the hint about scripts that do not pass the debug
    // arguments through.
    if (configurator instanceof NodeDebugCommandLineConfigurator) {
      checkTasksNotConfiguredForDebug(processHandler);
    }

    // Attaching the termination listener lets the console report the process exit.
    ProcessTerminatedListener.attach(processHandler);

    // The working directory, which is the package.json folder, is handed to the console filters so
    // relative file references in output can be resolved.
    ConsoleView console = createConsole(processHandler, commandLine.getWorkDirectory());
    console.attachToProcess(processHandler);
    foldCommandLine(console, processHandler);

    return Promises.<ExecutionResult>resolvedPromise(new DefaultExecutionResult(console, processHandler));
  }

  /**
   * The list of scripts is computed before the process starts. The listener then prints one hint
   * per listed script when the start is notified.
   */
  private void checkTasksNotConfiguredForDebug(@NotNull final ProcessHandler processHandler) {
    final List<String> tasksNotConfiguredForDebug = findTasksNotConfiguredForDebug();

    processHandler.addProcessListener(new ProcessAdapter() {

      @Override
      public void startNotified(@NotNull ProcessEvent event) {
        for (String task : tasksNotConfiguredForDebug) {
          // cmd.exe expands variables written as %NAME%, while POSIX shells use $NAME, so the
          // example uses the form the script's shell will expand.
          String variableRefName = SystemInfo.isWindows
                                   ? "%" + NODE_DEBUG_OPTION + "%"
                                   : "$" + NODE_DEBUG_OPTION;
          processHandler.notifyTextAvailable("\nTo debug the \"" + task + "\" script, make sure the " + variableRefName
                                             + " string is specified as the first argument for the node command you'd like to debug.\n"
                                             + "For example:\n"
                                             + "  \"scripts\": {\n"
                                             + "    \"start\": \"node " + variableRefName + " server.js\"\n"
                                             + "  }\n", ProcessOutputTypes.SYSTEM);
          // The listener removes itself so the hint is printed for only one start notification.
          // The loop still covers every collected task because it iterates the captured local
          // list.
          processHandler.removeProcessListener(this);
        }
      }
    });
  }

  @NotNull
  private List<String> findTasksNotConfiguredForDebug() {
    // If package.json cannot be found, the result is empty and no hint is shown. Scripts with no
    // property or no value text are skipped too. A script whose raw JSON text is "node server.js"
    // is reported, while "node $NODE_DEBUG_OPTION server.js" is not.
    final VirtualFile packageJson = LocalFileSystem.getInstance().findFileByPath(myRunSettings.getPackageJsonSystemIndependentPath());
    List<String> result = ContainerUtil.newArrayList();
    if (packageJson != null) {
      for (String scriptName : myRunSettings.getScriptNames()) {
        JsonProperty property = NpmScriptsUtil.findScriptProperty(myEnvironment.getProject(), packageJson, scriptName);
        if (property != null) {
          JsonValue value = property.getValue();
          String text = value == null ? null : value.getText();
          if (text != null && !text.contains(NODE_DEBUG_OPTION)) {
            result.add(scriptName);
          }
        }
      }
    }
    return result;
  }

  @NotNull
  private ConsoleView createConsole(@NotNull ProcessHandler processHandler, @Nullable File cwd) {
    // Three filters are added to the console, each given the same project and working directory.
    ConsoleView console = NodeCommandLineUtil.createConsole(processHandler, myEnvironment.getProject(), false);
    console.addMessageFilter(new NodeStackTraceFilter(myEnvironment.getProject(), cwd));
    console.addMessageFilter(new NodeConsoleAdditionalFilter(myEnvironment.getProject(), cwd));
    console.addMessageFilter(new TypeScriptErrorConsoleFilter(myEnvironment.getProject(), cwd));
    return console;
  }

  @NotNull
  private GeneralCommandLine createCommandLine(@Nullable CommandLineDebugConfigurator configurator) throws ExecutionException {
    // Order matters here: the configurator adds its arguments first, they may be moved into the
    // environment, the base configuration follows, and the configurator finishes last.
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(true);

    if (configurator != null) {
      configurator.beforeBaseConfiguring(commandLine);
    }

    // A debug-port configurator's arguments are joined with spaces into NODE_DEBUG_OPTION and
    // cleared from the parameter list. They therefore do not reach the npm CLI, and scripts can
    // insert them through the variable. For example, two added arguments a and b become the value
    // "a b".
    if (configurator instanceof DebugPortConfigurator) {
      //noinspection ConstantConditions
      commandLine.getEnvironment().put(NODE_DEBUG_OPTION, StringUtil.join(commandLine.getParametersList().getList(), " "));
      commandLine.getParametersList().clearAll();
    }
    else if (configurator != null && SystemInfo.isWindows) {
      //noinspection ConstantConditions
      commandLine.getEnvironment().putIfAbsent(NODE_DEBUG_OPTION, " ");
    }

    configureCommandLine(commandLine, myNodeInterpreter, myRunSettings.getNodeOptions(),
                         myRunSettings.getPackageManagerPackageRef(), myRunSettings.getPackageJsonSystemDependentPath(),
                         getExecutionCommand(), myRunSettings.getScriptNames(), myRunSettings.getArguments(),
                         myRunSettings.getEnvData(), myEnvironment.getProject());

    // afterBaseConfiguring sees the complete command line, including node options, CLI path,
    // command and arguments.
    if (configurator != null) {
      configurator.afterBaseConfiguring(commandLine);
    }

    return commandLine;
  }

  /**
   * Parameters are appended in this order: node options, the package manager CLI script, the
   * command option, script names (for RUN_SCRIPT only), the node-path flag (for npm only), and
   * then the user arguments. The interpreter-specific configurator runs last.
   */
  public static void configureCommandLine(@NotNull GeneralCommandLine commandLine,
                                          @NotNull NodeJsInterpreter nodeInterpreter,
                                          @NotNull String nodeOptions,
                                          @NotNull NodePackageRef npmPackageRef,
                                          @NotNull String packageJsonPath,
                                          @NotNull NpmCommand command,
                                          @NotNull List<String> scriptNames,
                                          @NotNull String scriptArguments,
                                          @NotNull EnvironmentVariablesData envData,
                                          @NotNull Project project) throws ExecutionException {
    commandLine.withCharset(CharsetToolkit.UTF8_CHARSET);

    // working directory
    File workingDirectory = new File(packageJsonPath).getParentFile();
    // The working directory is the folder that contains package.json.
    commandLine.withWorkDirectory(workingDirectory.getAbsolutePath());

    // The user's environment variables are applied before the helper adds its own entries.
    envData.configureCommandLine(commandLine, true);

    NodeCommandLineUtil.configureUsefulEnvironment(commandLine);

    // Node options are split with quoting rules, so a quoted value containing spaces stays as one
    // parameter.
    commandLine.addParameters(ParametersListUtil.parse(nodeOptions.trim()));

    // npm package
    NodePackage pkg = NpmUtil.resolveRef(npmPackageRef, project, nodeInterpreter);
    // An unresolvable package manager stops the launch with an error that names its identifier.
    if (pkg == null) {
      throw new ExecutionException("Cannot resolve '" + npmPackageRef.getIdentifier() + "' package manager");
    }
    commandLine.addParameter(NpmUtil.getValidNpmCliJsFilePath(pkg));

    // command
    commandLine.addParameter(command.getCliOption(NpmUtil.isYarnAlikePackage(pkg)));
    // Script names follow the command option only for RUN_SCRIPT. A TEST command, including one
    // mapped from a single "test" script, gets none.
    if (command == NpmCommand.RUN_SCRIPT) {
      commandLine.addParameters(scriptNames);
    }

    // The flag is added for only these four commands, and only when the package is not yarn-like.
    if ((command == NpmCommand.RUN_SCRIPT || command == NpmCommand.TEST || command == NpmCommand.INSTALL || command == NpmCommand.UPDATE) &&
        !NpmUtil.isYarnAlikePackage(pkg)) {
      commandLine.addParameter("--scripts-prepend-node-path=auto");
    }

    // command arguments
    String arguments = ProgramParametersConfigurator.expandMacros(scriptArguments.trim());
    // Macros are expanded before the arguments are parsed, and an empty result adds nothing.
    if (!arguments.isEmpty()) {
      commandLine.addParameters(ParametersList.parse(arguments));
    }

    // The interpreter-specific configurator runs last so it sees the full command line.
    NodeCommandLineConfigurator.find(nodeInterpreter).configure(commandLine);
  }

  @NotNull
  private NpmCommand getExecutionCommand() {
    if (myRunSettings.getCommand() == NpmCommand.RUN_SCRIPT) {
      List<String> scripts = myRunSettings.getScriptNames();
      if (scripts.size() == 1 && "test".equals(ContainerUtil.getFirstItem(scripts))) {
        return NpmCommand.TEST;
      }
    }
    return myRunSettings.getCommand();
  }

  @Override
  public void foldCommandLine(@NotNull ConsoleView consoleView, @NotNull ProcessHandler processHandler) {
    // A project-level reference is dereferenced first so the yarn check sees the actual package
    // manager.
    NodePackageRef npmRef = NpmUtil.DESCRIPTOR.dereferenceIfProjectRef(myEnvironment.getProject(), myRunSettings.getPackageManagerPackageRef());
    boolean yarn = NpmUtil.isYarnAlikePackageRef(npmRef);
    ConsoleCommandLineFolder folder = new ConsoleCommandLineFolder(NpmManager.getNpmPackagePresentableName(yarn));

    // The same getExecutionCommand and macro expansion as in the command-line setup are used, so
    // the folded placeholder text matches what was actually run.
    NpmCommand command = getExecutionCommand();
    folder.addPlaceholderText(command.getCliOption(yarn));
    if (command == NpmCommand.RUN_SCRIPT) {
      folder.addPlaceholderTexts(myRunSettings.getScriptNames());
    }
    String arguments = ProgramParametersConfigurator.expandMacros(myRunSettings.getArguments().trim());
    if (!arguments.isEmpty()) {
      folder.addPlaceholderText(arguments);
    }

    folder.foldCommandLine(consoleView, processHandler);
  }

  /**
   * This variable name links the environment set in createCommandLine, the shell reference shown
   * in the hint, and the text searched for in package.json scripts.
   */
  private static final String NODE_DEBUG_OPTION = "NODE_DEBUG_OPTION";
}
