package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether two TypeScript declarations declare the same thing (the same declaration in two copies of a library).
 */
public final class TypeScriptComparingUtil {
  private TypeScriptComparingUtil() { }

  /** Same name, same parameters (names and declared types) and the same declared return type. */
  public static boolean areFunctionsSimilar(@NotNull TypeScriptFunction f1, @NotNull TypeScriptFunction f2) {
    if (!Objects.equals(f1.getName(), f2.getName())) return false;
    // Types are compared by source text, so "string[]" and "Array<string>" differ; two missing
    // types count as equal.
    if (!Objects.equals(text(f1.getReturnTypeElement()), text(f2.getReturnTypeElement()))) return false;
    JSParameterListElement[] p1 = f1.getParameters();
    JSParameterListElement[] p2 = f2.getParameters();
    // Differing counts fail here, so indexing p2 with p1's indexes stays in range.
    if (p1.length != p2.length) return false;
    for (int i = 0; i < p1.length; i++) {
      if (!Objects.equals(p1[i].getName(), p2[i].getName()) || !Objects.equals(text(p1[i].getTypeElement()), text(p2[i].getTypeElement()))) {
        return false;
      }
    }
    return true;
  }

  /** Same name and the same declared type. */
  public static boolean areVariablesSimilar(@NotNull JSFieldVariable v1, @NotNull JSFieldVariable v2) {
    // The same text comparison as for functions; when neither side declares a type, they match.
    return Objects.equals(v1.getName(), v2.getName()) && Objects.equals(text(v1.getTypeElement()), text(v2.getTypeElement()));
  }

  @Nullable
  private static String text(@Nullable JSTypeDeclaration type) {
    return type == null ? null : type.getText();
  }
}
