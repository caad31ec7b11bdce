// Stand-in for the IDE's Python plug-in: the helper scripts runs hand to the interpreter (shipped in the host's helpers folder,
// written out to a temporary folder when first used).
package com.jetbrains.python;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public enum PythonHelper {
  BEHAVE("behave_runner.py"),
  LETTUCE("lettuce_runner.py"),
  PYTEST("pytest_runner.py"),
  /** Runs a script under the profiler, answering the profiler's requests on the socket host port that follow it. */
  PROFILER("profiler/run_profiler.py", "profiler/prof_io.py"),
  /** Reads a saved profile and writes its statistics to the standard output. */
  LOAD_PSTAT("profiler/load_pstat.py", "profiler/prof_io.py"),
  /** Runs a script under the debugger (the script after --file; with --port, once the debug session has connected). */
  DEBUGGER("pydev/pydevd.py");

  private static Path ourHelpersFolder;
  private final String myScript;
  /** The helper's modules beside the script. */
  private final String[] myModules;

  PythonHelper(String script, String... modules) {
    myScript = script;
    myModules = modules;
  }

  /** Adds the helper script to the group of a command line's parameters. */
  public void addToGroup(com.intellij.execution.configurations.ParamsGroup group, com.intellij.execution.configurations.GeneralCommandLine commandLine) {
    // The command line is not touched here, unlike the Python plug-in, which also puts the helpers
    // folder on its PYTHONPATH.
    group.addParameter(asParamString());
  }

  /** The path of the helper script, as the parameter of the interpreter. */
  public String asParamString() {
    try {
      for (String module : myModules) writeOut(module);
      return writeOut(myScript).toString();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static Path writeOut(String helper) throws IOException {
    Path file = helpersFolder().resolve(helper);
    if (!Files.exists(file)) {
      Files.createDirectories(file.getParent());
      try (InputStream in = PythonHelper.class.getResourceAsStream("/helpers/" + helper)) {
        if (in == null) throw new IllegalStateException("No helper " + helper);
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return file;
  }

  private static synchronized Path helpersFolder() throws IOException {
    if (ourHelpersFolder == null) {
      ourHelpersFolder = Files.createTempDirectory("python-helpers");
      ourHelpersFolder.toFile().deleteOnExit();
    }
    return ourHelpersFolder;
  }
}
