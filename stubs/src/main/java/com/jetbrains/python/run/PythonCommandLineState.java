// Stand-in for the IDE's Python plug-in: the state that runs a Python command line; here what the parts ask of it.
package com.jetbrains.python.run;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.List;

public class PythonCommandLineState {
  /** The paths the user added to the SDK's import paths (this host keeps none for its SDKs). */
  public static List<String> getAddedPaths(Sdk sdk) { return new ArrayList<>(); }
}
