// Stand-in for the IDE's Python plug-in: a packaging command failed: the command, its arguments and what it printed.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;

import java.util.List;

public class PyExecutionException extends ExecutionException {
  private final String myCommand;
  private final List<String> myArgs;
  private final ProcessOutput myOutput;

  public PyExecutionException(String message, String command, List<String> args) {
    this(message, command, args, null);
  }

  public PyExecutionException(String message, String command, List<String> args, ProcessOutput output) {
    super(message + ": " + command + " " + String.join(" ", args) + (output == null ? "" : "\n" + output.getStdout() + output.getStderr()));
    myCommand = command;
    myArgs = args;
    myOutput = output;
  }

  public String getCommand() { return myCommand; }

  public List<String> getArgs() { return myArgs; }

  public ProcessOutput getOutput() { return myOutput; }
}
