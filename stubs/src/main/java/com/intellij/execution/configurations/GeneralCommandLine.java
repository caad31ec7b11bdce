// Stand-in for the host IDE's platform: a command line to run: the program, its parameters and the working folder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneralCommandLine {
  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private File myWorkDirectory;

  public GeneralCommandLine(String... command) {
    if (command.length > 0) myExePath = command[0];
    myParameters.addAll(Arrays.asList(command).subList(Math.min(1, command.length), command.length));
  }

  public void addParameters(String... parameters) { myParameters.addAll(Arrays.asList(parameters)); }

  public GeneralCommandLine withWorkDirectory(String path) { myWorkDirectory = path == null ? null : new File(path); return this; }

  /** The program and its parameters. */
  public List<String> getCommandLineList() {
    List<String> result = new ArrayList<>();
    result.add(myExePath);
    result.addAll(myParameters);
    return result;
  }

  public String getCommandLineString() { return String.join(" ", getCommandLineList()); }

  public Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) throw new ExecutionException("No program to run");
    try {
      return new ProcessBuilder(getCommandLineList()).directory(myWorkDirectory).start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + getCommandLineString() + ": " + e.getMessage(), e);
    }
  }

  @Override
  public String toString() { return getCommandLineString(); }
}
