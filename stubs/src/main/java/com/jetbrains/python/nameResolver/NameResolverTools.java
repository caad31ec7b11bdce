// Stand-in for the IDE's Python plug-in: quick checks of names in files and calls.
package com.jetbrains.python.nameResolver;

import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyCallExpression;

public final class NameResolverTools {
  private NameResolverTools() { }

  /** Whether the file's text holds the short name (last component) of any of the names. */
  public static boolean isContainsName(PsiFile file, FQNamesProvider provider) {
    String text = file.getText();
    for (String name : provider.getNames()) if (text.contains(QualifiedName.fromDottedString(name).getLastComponent())) return true;
    return false;
  }

  /** Whether the call's callee is written with the short name of any of the names (without resolving it). */
  public static boolean isCalleeShortCut(PyCallExpression call, FQNamesProvider provider) {
    for (String name : provider.getNames()) if (call.isCalleeText(QualifiedName.fromDottedString(name).getLastComponent())) return true;
    return false;
  }
}
