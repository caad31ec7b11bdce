package com.intellij.database.psi;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.ObjectKind;
import icons.DatabaseIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How objects of a kind are shown: their icon and the name of their kind.
 */
public final class DbPresentation {
  private DbPresentation() {
  }

  public static @NotNull Icon getIcon(@Nullable ObjectKind kind) {
    return DatabaseIcons.forKind(kind);
  }

  /**
   * The kind's name as the dialect calls it (e.g. "table").
   */
  public static @NotNull String getPresentableName(@NotNull ObjectKind kind, @Nullable DatabaseDialect dialect) {
    String name = dialect == null ? null : dialect.getNameForKind(kind);
    return name == null ? kind.code() : name;
  }

  /**
   * The arrow put before a type in short descriptions.
   */
  public static @NotNull String arrow() {
    return "\u2192";
  }
}
