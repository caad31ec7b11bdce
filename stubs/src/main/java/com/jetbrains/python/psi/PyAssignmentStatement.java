// Stand-in for the IDE's Python plug-in: an assignment: targets = ... = value.
package com.jetbrains.python.psi;

public interface PyAssignmentStatement extends PyStatement {
  /** The names and attributes assigned to, tuple targets unpacked. */
  PyTargetExpression[] getTargets();

  PyExpression getAssignedValue();
}
