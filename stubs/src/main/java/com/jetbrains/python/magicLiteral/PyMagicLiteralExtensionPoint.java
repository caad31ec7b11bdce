// Stand-in for the IDE's Python plug-in: marks string literals whose text other files depend on, so that renaming treats them
// as names (extension point Pythonid.magicLiteral).
package com.jetbrains.python.magicLiteral;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.StringLiteralExpression;

public interface PyMagicLiteralExtensionPoint {
  ExtensionPointName<PyMagicLiteralExtensionPoint> EP_NAME = ExtensionPointName.create("Pythonid.magicLiteral");

  boolean isMagicLiteral(StringLiteralExpression element);

  boolean isEnabled(PsiElement anchor);

  String getLiteralType();
}
