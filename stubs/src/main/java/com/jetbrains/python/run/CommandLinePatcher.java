// Stand-in for the IDE's Python plug-in: changes a Python run's command line before it starts (a runner's helper, the
// configuration's own settings).
package com.jetbrains.python.run;

import com.intellij.execution.configurations.GeneralCommandLine;

public interface CommandLinePatcher {
  void patchCommandLine(GeneralCommandLine commandLine);
}
