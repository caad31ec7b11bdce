// Stand-in for the host IDE's JSON plug-in: a value of a JSON-like tree seen as JSON: object, array or another value.
package com.jetbrains.jsonSchema.extension.adapters;

import com.intellij.psi.PsiElement;

public interface JsonValueAdapter {
  boolean isObject();

  boolean isArray();

  PsiElement getDelegate();
}
