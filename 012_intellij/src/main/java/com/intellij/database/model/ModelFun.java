package com.intellij.database.model;

import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLikeColumn;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.basic.BasicTableOrView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers over model elements.
 */
public final class ModelFun {
  private ModelFun() {}

  /**
   * The names of the elements separated by ", ".
   */
  public static @NotNull String namesAsString(@NotNull Iterable<? extends BasicElement> elements) {
    StringBuilder b = new StringBuilder();
    for (BasicElement e : elements) {
      // No elements give an empty string, and no trailing separator is left.
      if (b.length() > 0) b.append(", ");
      b.append(e.getName());
    }
    return b.toString();
  }

  /**
   * The element's name, or null for a name the database made up (unless those are considered).
   */
  public static @Nullable String name(@NotNull BasicElement element, boolean considerSurrogate) {
    // Only named elements can have a surrogate name; other elements always give their name.
    if (!considerSurrogate && element instanceof BasicNamedElement && ((BasicNamedElement)element).isNameSurrogate()) return null;
    return element.getName();
  }

  /**
   * The element's name, qualified by its schema's name when the element lives in another schema than the given one.
   */
  public static @NotNull String nameInContextOfSchema(@NotNull BasicElement element, @Nullable BasicSchema schema) {
    BasicSchema own = element.getSchema();
    // Schemas are compared by identity. No own schema, or the same one, gives the bare name;
    // otherwise it is qualified, as in "other.t".
    return own == null || own == schema ? element.getName() : own.getName() + "." + element.getName();
  }

  /**
   * The key of the table (the primary one first) over exactly these columns in this order, or null.
   */
  public static @Nullable BasicKey findKey(@Nullable BasicTableOrView table, @NotNull List<String> colNames) {
    // Only tables have keys here, so a view or null gives null.
    if (!(table instanceof BasicTable)) return null;
    BasicKey found = null;
    for (BasicKey key : ((BasicTable)table).getKeys()) {
      if (!key.areColNames(colNames)) continue;
      // The primary key wins even after a unique key has matched; otherwise the first match is
      // kept.
      if (key.isPrimary()) return key;
      if (found == null) found = key;
    }
    return found;
  }

  /**
   * Whether the foreign key refers to exactly the columns of its referenced table's primary key.
   */
  public static boolean getRefToPrimaryKey(@NotNull BasicForeignKey foreignKey) {
    BasicTableOrView refTable = foreignKey.getRefTable();
    if (!(refTable instanceof BasicTable)) return false;
    for (BasicKey key : ((BasicTable)refTable).getKeys()) {
      // Only the first primary key found is checked; no primary key means false.
      if (key.isPrimary()) return key.areColNames(foreignKey.getRefColNames());
    }
    return false;
  }

  /**
   * The only column of the key or index, or null when it has another number of columns.
   */
  public static @Nullable BasicLikeColumn singleColumn(@NotNull BasicColumniation columniation) {
    List<? extends BasicLikeColumn> cols = columniation.getCols();
    // Zero or several columns both give null.
    return cols.size() == 1 ? cols.get(0) : null;
  }
}
