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

  /** The Python version of the interpreter (asked of it). */
  public LanguageLevel getLanguageLevel(Sdk sdk) {
    String major = PythonSdkType.run(sdk.getHomePath(), "import sys\nprint(sys.version_info[0])").trim();
    return major.equals("2") ? LanguageLevel.PYTHON27 : LanguageLevel.getDefault();
  }
}
