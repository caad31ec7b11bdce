// Stand-in for the IDE's Python plug-in: doc string helpers.
package com.jetbrains.python.documentation.docstrings;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

public final class DocStringUtil {
  private DocStringUtil() { }

  /** The doc string format set for the element's module (plain outside modules). */
  public static DocStringFormat getConfiguredDocStringFormat(PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    PyDocumentationSettings settings = module == null ? null : PyDocumentationSettings.getInstance(module);
    return settings == null ? DocStringFormat.PLAIN : settings.getFormat();
  }
}
