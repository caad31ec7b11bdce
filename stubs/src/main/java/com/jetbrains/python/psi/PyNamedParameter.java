// Stand-in for the IDE's Python plug-in: a named parameter (name, *args, **kwargs), with its annotation and default value.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface PyNamedParameter extends PyParameter, PyTypedElement, PsiNameIdentifierOwner {
  boolean isPositionalContainer();

  boolean isKeywordContainer();

  PyExpression getDefaultValue();

  PyExpression getAnnotationValue();

  /** The parameter as written: its stars and name, with its default value when asked. */
  String getRepr(boolean includeDefaultValue);
}
