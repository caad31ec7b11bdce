// Stand-in for the IDE's Python plug-in: a run target: its text and what kind of target the text names.
package com.jetbrains.python.run.targetBasedConfiguration;

public interface TargetWithVariant {
  String getTarget();

  PyRunTargetVariant getTargetType();
}
