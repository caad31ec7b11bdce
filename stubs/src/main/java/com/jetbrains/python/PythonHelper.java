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
  PYTEST("pytest_runner.py");

  private static Path ourHelpersFolder;
  private final String myScript;

  PythonHelper(String script) { myScript = script; }

  /** The path of the helper script, as the parameter of the interpreter. */
  public String asParamString() {
    try {
      Path script = helpersFolder().resolve(myScript);
      if (!Files.exists(script)) {
        try (InputStream in = PythonHelper.class.getResourceAsStream("/helpers/" + myScript)) {
          if (in == null) throw new IllegalStateException("No helper " + myScript);
          Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      return script.toString();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static synchronized Path helpersFolder() throws IOException {
    if (ourHelpersFolder == null) {
      ourHelpersFolder = Files.createTempDirectory("python-helpers");
      ourHelpersFolder.toFile().deleteOnExit();
    }
    return ourHelpersFolder;
  }
}
