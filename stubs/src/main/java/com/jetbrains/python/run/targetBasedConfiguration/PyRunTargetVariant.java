// Stand-in for the IDE's Python plug-in: what the target of a test run names: a path (file or folder), a Python qualified name
// (package, module, class, function or method) or nothing of its own (the runner's arguments say what to run).
package com.jetbrains.python.run.targetBasedConfiguration;

public enum PyRunTargetVariant {
  PATH, PYTHON, CUSTOM
}
