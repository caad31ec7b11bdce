package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What of a symbol is worth showing to the user.
 */
public final class JSSymbolPresentationUtils {
  private JSSymbolPresentationUtils() {
  }

  /**
   * Whether the type tells the user something: a type that has a text; "any" only when {@code allowAny}.
   */
  public static boolean isPossiblyPresentableType(@Nullable JSType type, @NotNull PsiElement context, boolean allowAny) {
    if (type == null) return false;
    // A disallowed "any" is rejected before its text is looked at.
    if (type instanceof JSAnyType && !allowAny) return false;
    // A type whose presentable text is empty shows nothing, whatever its kind.
    return !type.getTypeText(JSType.TypeTextFormat.PRESENTABLE).isEmpty();
  }
}
