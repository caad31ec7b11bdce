package com.intellij.database.psi;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasPositioned;
import com.intellij.database.model.ObjectKind;
import com.intellij.ide.util.treeView.WeighedItem;
import com.intellij.openapi.util.text.StringUtil;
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
    // Without a dialect, or when the dialect has no name for the kind, the kind's own code is
    // shown.
    return name == null ? kind.code() : name;
  }

  /**
   * The object's name as the database tree shows it; with markUnnamed an object without a name shows as "<unnamed>".
   */
  public static @NotNull String getPresentableName(@NotNull DasObject object, boolean markUnnamed) {
    String name = object.getName();
    // Null and empty names are treated alike.
    return StringUtil.isEmpty(name) ? markUnnamed ? "<unnamed>" : "" : name;
  }

  /**
   * The weight of a group of objects of the kind: its place among the kinds of its parent.
   */
  public static int getWeight(@NotNull ObjectKind kind, int ordinal) {
    // Groups keep the order given by ordinal, so kinds listed earlier sort first.
    return ordinal;
  }

  /**
   * The weight of a tree node among its siblings: a weighed item's own, a positioned object's position when sorted by
   * position, else none (0): lighter nodes come first.
   */
  public static int getWeight(@Nullable Object o, boolean sortPositioned) {
    if (o instanceof WeighedItem) return ((WeighedItem)o).getWeight();
    // A data source is weighed as itself. Other elements are weighed by their model object, which
    // is where a position is held.
    Object object = o instanceof DbElement && !(o instanceof DbDataSource) ? ((DbElement)o).getDelegate() : o;
    if (sortPositioned && object instanceof DasPositioned) return ((DasPositioned)object).getPosition();
    return 0;
  }

  /**
   * Names compare ignoring case first, then as written; no name comes first.
   */
  public static int compareNames(@Nullable String name1, @Nullable String name2) {
    // Null sorts before any name, and two nulls are equal.
    if (name1 == null || name2 == null) return name1 == null ? name2 == null ? 0 : -1 : 1;
    int result = name1.compareToIgnoreCase(name2);
    // The case-sensitive tie-break keeps "a" and "A" from comparing equal, so the order is total:
    // "A" comes before "a".
    return result != 0 ? result : name1.compareTo(name2);
  }

  /**
   * The arrow put before a type in short descriptions.
   */
  public static @NotNull String arrow() {
    return "\u2192";
  }
}
