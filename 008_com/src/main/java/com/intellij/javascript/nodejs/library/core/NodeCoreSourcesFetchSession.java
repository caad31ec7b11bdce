package com.intellij.javascript.nodejs.library.core;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the sources of the interpreter's core modules into a folder: the interpreter itself writes each public core module's
 * source (the ones built into it) as NAME.js ("fs/promises" as fs/promises.js).
 */
public class NodeCoreSourcesFetchSession {
  private static final int TIMEOUT_MILLIS = 60_000;
  /**
   * Run through -e, so process.argv[1] is the first argument after the script, which is the target
   * folder. Non-string entries and names under internal/, v8/ and node-inspect/ or starting with
   * "_" are skipped. The recursive mkdir creates the subfolder for a name such as "fs/promises".
   */
  private static final String WRITE_SOURCES_SCRIPT =
    "const fs = require('fs'), path = require('path');\n" +
    "const natives = process.binding('natives');\n" +
    "const dir = process.argv[1];\n" +
    "for (const name of Object.keys(natives)) {\n" +
    "  if (typeof natives[name] !== 'string' || name.startsWith('internal/') || name.startsWith('_') || name.startsWith('v8/') || name.startsWith('node-inspect/')) continue;\n" +
    "  const file = path.join(dir, name + '.js');\n" +
    "  fs.mkdirSync(path.dirname(file), {recursive: true});\n" +
    "  fs.writeFileSync(file, natives[name]);\n" +
    "}\n";

  private final Project myProject;
  private final NodeJsInterpreter myInterpreter;
  private final File myCoreModulesSrcDir;

  public NodeCoreSourcesFetchSession(@NotNull Project project, @NotNull NodeJsInterpreter interpreter, @NotNull File coreModulesSrcDir) {
    myProject = project;
    myInterpreter = interpreter;
    myCoreModulesSrcDir = coreModulesSrcDir;
  }

  /** Writes the sources on this thread, waiting for the interpreter to end. */
  public void fetchSourcesSync() throws IOException, ExecutionException {
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(false);
    commandLine.withWorkDirectory(myCoreModulesSrcDir);
    // The folder is passed as an argument rather than written into the script, so the script text
    // never needs quoting for the path.
    commandLine.addParameters("-e", WRITE_SOURCES_SCRIPT, myCoreModulesSrcDir.getAbsolutePath());
    NodeCommandLineConfigurator.find(myInterpreter).configure(commandLine);
    ProcessOutput output = NodeCommandLineUtil.execute(commandLine, TIMEOUT_MILLIS);
    // Files written before a timeout or a non-zero exit stay in the folder; only the exception
    // reports the failure.
    if (output.isTimeout() || output.getExitCode() != 0) {
      throw new IOException("Cannot fetch the core modules' sources of " + myInterpreter.getPresentableName() +
                            (output.isTimeout() ? ": timed out" : "") + "\n" + output.getStderr());
    }
  }
}
