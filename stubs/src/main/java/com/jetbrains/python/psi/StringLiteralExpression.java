// Stand-in for the IDE's Python plug-in: a string literal (adjacent literals joined), a host for injected languages.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiLanguageInjectionHost;

public interface StringLiteralExpression extends PsiLanguageInjectionHost {
  /** The value of the literal(s), escapes decoded. */
  String getStringValue();
}
