// Stand-in for the host IDE's platform: a command line to run: the program, its parameters and the working folder.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeneralCommandLine extends com.intellij.openapi.util.UserDataHolderBase {
  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private File myWorkDirectory;
  private final ParametersList myParametersList = new ParametersList(myParameters);

  public GeneralCommandLine(List<String> command) { this(command.toArray(new String[0])); }

  public GeneralCommandLine(String... command) {
    if (command.length > 0) myExePath = command[0];
    myParameters.addAll(Arrays.asList(command).subList(Math.min(1, command.length), command.length));
  }

  public void addParameters(String... parameters) { myParameters.addAll(Arrays.asList(parameters)); }

  public void addParameters(List<String> parameters) { myParameters.addAll(parameters); }

  public void addParameter(String parameter) { myParameters.add(parameter); }

  public GeneralCommandLine withParameters(String... parameters) { addParameters(parameters); return this; }

  public GeneralCommandLine withExePath(String exePath) { myExePath = exePath; return this; }

  public String getExePath() { return myExePath; }

  public void setExePath(String exePath) { myExePath = exePath; }

  /** The parameters (with their named groups) after the program. */
  public ParametersList getParametersList() { return myParametersList; }

  /** Whose environment the process starts from before the variables set here: the host's (the default) or none. */
  public enum ParentEnvironmentType { NONE, CONSOLE }

  private final java.util.Map<String, String> myEnvironment = new java.util.LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;

  public GeneralCommandLine withEnvironment(String name, String value) { myEnvironment.put(name, value); return this; }

  public GeneralCommandLine withEnvironment(java.util.Map<String, String> environment) { if (environment != null) myEnvironment.putAll(environment); return this; }

  public java.util.Map<String, String> getEnvironment() { return myEnvironment; }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) { myParentEnvironmentType = type; return this; }

  public GeneralCommandLine withWorkDirectory(File directory) { myWorkDirectory = directory; return this; }

  public File getWorkDirectory() { return myWorkDirectory; }

  public java.nio.charset.Charset getCharset() { return myCharset; }

  /** The program (a bare name is found on PATH; null: the one set) and its parameters. */
  public List<String> getCommandLineList(String exePath) {
    List<String> result = getCommandLineList();
    if (exePath != null) result.set(0, exePath);
    return result;
  }

  public void setWorkDirectory(String path) { withWorkDirectory(path); }

  public void setWorkDirectory(File directory) { withWorkDirectory(directory); }

  public GeneralCommandLine withWorkDirectory(String path) { myWorkDirectory = path == null ? null : new File(path); return this; }

  /** The program and its parameters. */
  public List<String> getCommandLineList() {
    List<String> result = new ArrayList<>();
    result.add(myExePath);
    result.addAll(myParametersList.getList());
    return result;
  }

  /**
   * Joined unquoted here; the platform quotes parameters with spaces.
   */
  public String getCommandLineString() { return String.join(" ", getCommandLineList()); }

  /** The command line as a text, the program named as given (null: the one set). */
  public String getCommandLineString(String exePath) { return String.join(" ", getCommandLineList(exePath)); }

  public Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) throw new ExecutionException("No program to run");
    try {
      // A missing working folder is not checked here; the platform fails with an
      // ExecutionException first.
      ProcessBuilder builder = new ProcessBuilder(getCommandLineList()).directory(myWorkDirectory);
      if (myParentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear();
      builder.environment().putAll(myEnvironment);
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + getCommandLineString() + ": " + e.getMessage(), e);
    }
  }

  @Override
  public String toString() { return getCommandLineString(); }

  /**
   * UTF-8 here; the platform defaults to the system charset.
   */
  private java.nio.charset.Charset myCharset = java.nio.charset.StandardCharsets.UTF_8;

  public GeneralCommandLine withCharset(java.nio.charset.Charset charset) { myCharset = charset; return this; }

  public void setCharset(java.nio.charset.Charset charset) { myCharset = charset; }
}
