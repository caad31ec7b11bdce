// Stand-in for the IDE's Python plug-in: the folder of the helper scripts it hands to interpreters (the system property
// python.helpers.path, else the host's helpers written out to a temporary folder named "helpers").
package com.jetbrains.python;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

public final class PythonHelpersLocator {
  /** The helper files the host ships (stubs' resources under helpers/). */
  private static final List<String> HELPERS = List.of("behave_runner.py", "lettuce_runner.py", "generator3.py", "pydev/pydevd.py",
                                                      "pydev/pydev_jupyter_vars.py", "pydev/pydev_jupyter_utils.py",
                                                      "pydev/pydevd_bdb.py", "pydev/_pydevd_bundle/__init__.py",
                                                      "pydev/_pydevd_bundle/pydevd_constants.py", "pydev/_pydevd_bundle/pydevd_xml.py",
                                                      "pydev/pydevconsole.py", "packaging_tool.py", "idle.py");
  private static File ourRoot;

  private PythonHelpersLocator() { }

  public static synchronized File getHelpersRoot() {
    String path = System.getProperty("python.helpers.path");
    if (path != null && !path.isEmpty()) return new File(path);
    if (ourRoot == null) {
      try {
        Path root = Files.createDirectories(Files.createTempDirectory("python").resolve("helpers"));
        for (String helper : HELPERS) {
          Path file = root.resolve(helper);
          Files.createDirectories(file.getParent());
          try (InputStream in = PythonHelpersLocator.class.getResourceAsStream("/helpers/" + helper)) {
            if (in != null) Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
          }
        }
        ourRoot = root.toFile();
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return ourRoot;
  }

  public static String getHelperPath(String name) { return new File(getHelpersRoot(), name).getPath(); }
}
