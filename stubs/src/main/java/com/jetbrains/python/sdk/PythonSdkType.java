// Stand-in for the IDE's Python plug-in: the Python interpreter of the modules. This host has one: the interpreter named by the
// system property "python.interpreter", else /usr/bin/python3 (the system's, with its packages), else python3 on the PATH. Its
// import paths are asked of the interpreter once.
package com.jetbrains.python.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class PythonSdkType {
  private static final Map<String, List<String>> ourSysPaths = new ConcurrentHashMap<>();

  private PythonSdkType() { }

  /** The interpreter of the module (in this host, the one interpreter). */
  public static Sdk findPythonSdk(Module module) {
    String home = System.getProperty("python.interpreter");
    if (home == null || home.isEmpty()) home = Files.isExecutable(Paths.get("/usr/bin/python3")) ? "/usr/bin/python3" : "python3";
    String path = home;
    return new Sdk() {
      @Override public String getName() { return "Python (" + path + ")"; }
      @Override public String getHomePath() { return path; }
      @Override public String toString() { return getName(); }
    };
  }

  /** The interpreter's import paths (sys.path, existing folders only). */
  public static List<String> getSysPath(Sdk sdk) {
    return ourSysPaths.computeIfAbsent(sdk.getHomePath(), home -> {
      String out = run(home, "import sys\nfor p in sys.path:\n    print(p)");
      List<String> result = new ArrayList<>();
      for (String line : out.split("\n")) if (!line.isBlank() && Files.isDirectory(Paths.get(line.trim()))) result.add(line.trim());
      return result;
    });
  }

  /** Runs the code with the interpreter and gives its standard output (empty when it cannot be run). */
  public static String run(String interpreter, String code) {
    try {
      Process process = new ProcessBuilder(Arrays.asList(interpreter, "-c", code)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      byte[] out = process.getInputStream().readAllBytes();
      if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
      return new String(out, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return "";
    }
  }
}
