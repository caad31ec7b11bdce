// Stand-in for the IDE's Python plug-in: the kind of a Python interpreter (this host knows one: CPython), which tells its version.
package com.jetbrains.python.sdk.flavors;

import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.sdk.PythonSdkType;

public class PythonSdkFlavor {
  private static final PythonSdkFlavor CPYTHON = new PythonSdkFlavor();

  protected PythonSdkFlavor() { }

  /** The flavor of the SDK, or null when it has no home. */
  public static PythonSdkFlavor getFlavor(Sdk sdk) { return sdk == null || sdk.getHomePath() == null ? null : CPYTHON; }

  /** The interpreter's options a run under the debugger needs (CPython: none). */
  public java.util.Collection<String> getExtraDebugOptions() { return java.util.Collections.emptyList(); }

  /**
   * Puts the paths on the environment's PYTHONPATH, before what it holds (or, passing the parent's environment, the parent's
   * PYTHONPATH); no paths leave the environment as it is.
   */
  public static void initPythonPath(java.util.Map<String, String> env, boolean passParentEnvs, java.util.Collection<String> pythonPathList) {
    if (pythonPathList.isEmpty()) return;
    java.util.List<String> paths = new java.util.ArrayList<>(pythonPathList);
    String old = env.containsKey("PYTHONPATH") ? env.get("PYTHONPATH") : passParentEnvs ? System.getenv("PYTHONPATH") : null;
    if (old != null && !old.isEmpty()) paths.add(old);
    env.put("PYTHONPATH", String.join(java.io.File.pathSeparator, paths));
  }

  /** The Python version of the interpreter (asked of it). */
  public LanguageLevel getLanguageLevel(Sdk sdk) {
    String major = PythonSdkType.run(sdk.getHomePath(), "import sys\nprint(sys.version_info[0])").trim();
    return major.equals("2") ? LanguageLevel.PYTHON27 : LanguageLevel.getDefault();
  }
}
