package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a command line, whose parameters are already in place, run with a given interpreter: for a local one, its
 * executable runs the parameters.
 */
public abstract class NodeCommandLineConfigurator {

  /**
   * Points the command line at the interpreter's executable, keeping the parameters already set,
   * or throws ExecutionException when the interpreter cannot run it.
   */
  public abstract void configure(@NotNull GeneralCommandLine commandLine) throws ExecutionException;

  @NotNull
  public static NodeCommandLineConfigurator find(@NotNull NodeJsInterpreter interpreter) {
    if (interpreter instanceof NodeJsLocalInterpreter) {
      return new Local((NodeJsLocalInterpreter)interpreter);
    }
    // A non-local interpreter is accepted here and fails only when configure is called.
    return new NodeCommandLineConfigurator() {
      @Override
      public void configure(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
        throw new ExecutionException("Cannot run with " + interpreter.getPresentableName() + ": only local Node.js interpreters can run here");
      }
    };
  }

  private static final class Local extends NodeCommandLineConfigurator {
    private final NodeJsLocalInterpreter myInterpreter;

    private Local(@NotNull NodeJsLocalInterpreter interpreter) {
      myInterpreter = interpreter;
    }

    @Override
    public void configure(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
      // Validation comes before setExePath, so a missing or non-executable file fails with its own
      // message instead of at process start.
      String error = myInterpreter.validate(null);
      if (error != null) {
        throw new ExecutionException(error);
      }
      commandLine.setExePath(myInterpreter.getInterpreterSystemDependentPath());
      // An Electron executable runs the parameters as plain Node.js only while this variable is
      // set.
      if (myInterpreter.isElectron()) {
        commandLine.getEnvironment().put("ELECTRON_RUN_AS_NODE", "1");
      }
    }
  }
}
