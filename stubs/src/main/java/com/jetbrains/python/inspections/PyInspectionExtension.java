// Stand-in for the IDE's Python plug-in: lets a plug-in keep Python inspections from reporting elements (extension point
// Pythonid.inspectionExtension).
package com.jetbrains.python.inspections;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyInspectionExtension {
  public static final ExtensionPointName<PyInspectionExtension> EP_NAME = ExtensionPointName.create("Pythonid.inspectionExtension");

  /** Whether an unused local, parameter or import may stay unreported. */
  public boolean ignoreUnused(PsiElement local, TypeEvalContext evalContext) { return false; }
}
