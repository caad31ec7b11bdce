// Stand-in for the IDE's Python plug-in: a string literal (adjacent literals joined), a host for injected languages.
package com.jetbrains.python.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface StringLiteralExpression extends PsiLanguageInjectionHost {
  /** The value of the literal(s), escapes decoded. */
  String getStringValue();

  /** The range of the value in the literal's text, prefixes and quotes left out. */
  TextRange getStringValueTextRange();
}
