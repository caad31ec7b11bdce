// Stand-in for the IDE's Python plug-in: gives the short info shown where the user points at something resolving to Python code
// (extension point Pythonid.pythonDocumentationQuickInfoProvider); the first provider with an answer wins.
package com.jetbrains.python.documentation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface PythonDocumentationQuickInfoProvider {
  ExtensionPointName<PythonDocumentationQuickInfoProvider> EP_NAME = ExtensionPointName.create("Pythonid.pythonDocumentationQuickInfoProvider");

  /** The info for the element the user points at, or null. */
  String getQuickInfo(PsiElement originalElement);
}
