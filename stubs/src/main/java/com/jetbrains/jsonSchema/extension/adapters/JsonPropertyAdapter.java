// Stand-in for the host IDE's JSON plug-in: a property of a JSON-like tree: its name and values.
package com.jetbrains.jsonSchema.extension.adapters;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface JsonPropertyAdapter {
  String getName();

  Collection<JsonValueAdapter> getValues();

  PsiElement getDelegate();
}
