package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "{ members }" as a type.
 */
public interface TypeScriptObjectType extends TypeScriptType {
  /**
   * Direct children only, in source order. The array is built afresh on every call and is empty
   * for "{}".
   */
  @org.jetbrains.annotations.NotNull
  default TypeScriptTypeMember[] getTypeMembers() {
    java.util.List<TypeScriptTypeMember> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptTypeMember) result.add((TypeScriptTypeMember)child);
    }
    return result.toArray(new TypeScriptTypeMember[0]);
  }
}
