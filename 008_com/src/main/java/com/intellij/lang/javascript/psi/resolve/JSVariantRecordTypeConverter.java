package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The members a type offers as completion variants: the type as a record of its properties and methods.
 */
public final class JSVariantRecordTypeConverter {
  private JSVariantRecordTypeConverter() {
  }

  /** The type's members as a record, or null when the type tells nothing of them (none, or "any"). */
  @Nullable
  public static JSRecordType getTypeAsRecord(@Nullable JSType type, @NotNull PsiElement context) {
    // A JSAnyType gives null just as a missing type does, so callers get no members for it.
    return type == null || type instanceof JSAnyType ? null : type.asRecordType();
  }
}
