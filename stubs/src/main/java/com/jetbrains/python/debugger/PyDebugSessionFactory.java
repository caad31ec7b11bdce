// Stand-in for the IDE's Python plug-in: makes the debug sessions of runs on interpreters of some kind (registered as
// Pythonid.debugSessionFactory); the debug runner asks the first that applies to the run's SDK.
package com.jetbrains.python.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.python.run.PythonCommandLineState;

public abstract class PyDebugSessionFactory {
  public static final ExtensionPointName<PyDebugSessionFactory> EP_NAME = ExtensionPointName.create("Pythonid.debugSessionFactory");

  protected abstract boolean appliesTo(Sdk sdk);

  public abstract XDebugSession createSession(PythonCommandLineState state, ExecutionEnvironment environment) throws ExecutionException;

  /** The first registered factory that applies to the SDK, or null. */
  public static PyDebugSessionFactory findExtension(Sdk sdk) {
    if (sdk == null) return null;
    for (PyDebugSessionFactory factory : EP_NAME.getExtensionList()) if (factory.appliesTo(sdk)) return factory;
    return null;
  }
}
