package com.intellij.database.util;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers over database objects.
 */
public final class DasUtil {
  /** Casing for objects that tell none: identifiers are kept and matched exactly. */
  public static final CasingProvider NO_CASING_PROVIDER = (kind, context) -> Casing.EXACT;

  private DasUtil() {}

  /**
   * Matches objects by name the way the database compares identifiers of their kind: exactly, or regardless of
   * case where plain identifiers are not case sensitive.
   */
  public static @NotNull Condition<DasObject> byName(@Nullable String name, @NotNull CasingProvider casingProvider) {
    return o -> {
      if (o == null || name == null) return false;
      Casing casing = casingProvider.getCasing(o.getKind(), o);
      return casing.plain == Case.EXACT ? name.equals(o.getName()) : name.equalsIgnoreCase(o.getName());
    };
  }
}
