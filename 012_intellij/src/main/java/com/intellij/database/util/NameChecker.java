package com.intellij.database.util;

import com.intellij.database.model.DasObject;
import com.intellij.lang.Language;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cheap check whether a reference may name an object, by the names alone (before resolving it):
 * a quoted name must match exactly, a plain one by the dialect's case rules.
 */
public class NameChecker {
  private final String myName;
  private final Casing myCasing;

  public NameChecker(@NotNull DasObject target, @Nullable Language language) {
    myName = target.getName();
    // The casing is fixed when the checker is made. A language that is not an SQL dialect, or
    // null, compares exactly.
    myCasing = language instanceof SqlLanguageDialectEx ? ((SqlLanguageDialectEx)language).getCasing(target.getKind(), target) : Casing.EXACT;
  }

  /**
   * Whether the reference's name may be the target's (the name given instead of the reference's
   * when not null).
   */
  public boolean checkName(@NotNull SqlReferenceExpression reference, @Nullable String name) {
    String refName = name != null ? name : reference.getName();
    if (refName == null) return false;
    // A quoted reference always compares case-sensitively, whatever the dialect's casing. So a
    // quoted "Users" never matches a target named USERS, while a plain users may.
    boolean quoted = !reference.isPlainIdentifier();
    return quoted || myCasing == Casing.EXACT ? myName.equals(refName) : myName.equalsIgnoreCase(refName);
  }
}
