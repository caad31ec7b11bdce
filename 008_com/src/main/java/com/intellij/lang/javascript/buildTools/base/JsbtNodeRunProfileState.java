package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a build tool's command-line script with node: node options, the script, the tool's arguments, in the build file's
 * folder with the configured environment.
 */
public class JsbtNodeRunProfileState implements RunProfileState {
  private final ExecutionEnvironment myEnvironment;
  private final NodeJsInterpreterRef myInterpreterRef;
  private final String myNodeOptions;
  private final File myWorkingDir;
  private final String myScriptPath;
  private final List<String> myArguments;
  private final EnvironmentVariablesData myEnvData;

  public JsbtNodeRunProfileState(@NotNull ExecutionEnvironment environment,
                                 @NotNull NodeJsInterpreterRef interpreterRef,
                                 @NotNull String nodeOptions,
                                 @NotNull File workingDir,
                                 @NotNull String scriptPath,
                                 @NotNull List<String> arguments,
                                 @NotNull EnvironmentVariablesData envData) {
    myEnvironment = environment;
    myInterpreterRef = interpreterRef;
    myNodeOptions = nodeOptions;
    myWorkingDir = workingDir;
    myScriptPath = scriptPath;
    myArguments = arguments;
    myEnvData = envData;
  }

  @NotNull
  public GeneralCommandLine createCommandLine() throws ExecutionException {
    NodeJsInterpreter interpreter = myInterpreterRef.resolveNotNull(myEnvironment.getProject());
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(false);
    commandLine.withCharset(StandardCharsets.UTF_8);
    commandLine.withWorkDirectory(myWorkingDir);
    // CONSOLE passes on the parent environment; NONE starts from an empty one.
    commandLine.withParentEnvironmentType(myEnvData.isPassParentEnvs() ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                                                       : GeneralCommandLine.ParentEnvironmentType.NONE);
    // The configured variables are added on top of the chosen parent environment.
    commandLine.withEnvironment(myEnvData.getEnvs());
    NodeCommandLineUtil.configureUsefulEnvironment(commandLine);
    // The options are split like a shell command line, so a quoted option with spaces stays one
    // argument.
    commandLine.addParameters(ParametersListUtil.parse(myNodeOptions.trim()));
    // The order matters. Node's options come before the script, and the tool's arguments come
    // after it, so the script receives them.
    commandLine.addParameter(myScriptPath);
    commandLine.addParameters(myArguments);
    // The interpreter is configured last, so it sees the complete command line.
    NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
    return commandLine;
  }

  @Override
  public ExecutionResult execute(Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
    ProcessHandler processHandler = NodeCommandLineUtil.createProcessHandler(createCommandLine(), true);
    ConsoleView console = NodeCommandLineUtil.createConsole(processHandler, myEnvironment.getProject(), false);
    // The console is attached before the process is returned, so it gets the output from the
    // start.
    console.attachToProcess(processHandler);
    return new DefaultExecutionResult(console, processHandler);
  }
}
