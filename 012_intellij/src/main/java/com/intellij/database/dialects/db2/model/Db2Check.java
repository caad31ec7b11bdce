/*
 * Models a check constraint attached to a Db2 table and exports its properties as name/value
 * pairs. The owning table is the parent, and it doubles as the major object. The schema is looked
 * up through that table. Defaults are no comment, no column names and no predicate, and
 * exportProperties writes a property only when it departs from its default. getPropertyNames lists
 * the seven keys that can be written.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Check
  extends Db2Constraint, BasicCheck, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  /**
   * Returns the parent directly, so it is null when the check is not attached to a table.
   */
  @Override
  default @Nullable Db2Table getTable() {
    return getParent();
  }

  @Override
  @Nullable Db2Table getParent();

  @Override
  default @Nullable Db2Table getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends Db2Check> getParentFamily() {
    return null;
  }

  /**
   * Resolves the schema through the table, and gives null rather than throwing when there is no
   * table.
   */
  @Override
  default @Nullable Db2Schema getSchema() {
    Db2Table table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * An empty list is the default, and export then omits ColNames entirely.
   */
  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getPredicate() {
    return null;
  }

  /**
   * Example: a check named "ck_pos" with predicate "qty > 0", no columns, no comment and all name
   * flags false emits only Name and Predicate.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    List<String> colNames = getColNames();
    if (!colNames.isEmpty()) {
      // Column names go through exportListOfString rather than the single-value export used for
      // the other properties.
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    String predicate = getPredicate();
    if (predicate != null) {
      consumer.accept("Predicate", PropertyConverter.export(predicate));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "Predicate");
  }
}
