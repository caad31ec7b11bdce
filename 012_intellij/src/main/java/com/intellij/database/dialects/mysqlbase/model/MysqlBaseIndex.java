/*
 * Models an index as a named leaf under a table, outside the constraint hierarchy. Its table comes
 * from the implementer-supplied getParent, and getMajorObject and getSchema chain from there, with
 * schema null when the table is missing. The defaults give no columns, an empty reverse-column
 * set, non-unique, and null comment and type, with kind fixed to INDEX.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;
import com.intellij.database.model.families.NamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseIndex extends BasicNamedElement, BasicIndex, BasicSchemaObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  default @Nullable MysqlBaseTable getTable() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseTable getParent();

  @Override
  default @Nullable MysqlBaseTable getMajorObject() {
    return getTable();
  }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseIndex> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable MysqlBaseSchema getSchema() {
    final var table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @NotNull List<String> getColNames() {
    return Collections.emptyList();
  }

  /**
   * Reverse column names are a Set, so they carry no order; the default is the immutable empty
   * set.
   */
  @Override
  default @NotNull Set<String> getReverseColNames() {
    return Collections.emptySet();
  }

  @Override
  default boolean isUnique() {
    return false;
  }

  /**
   * Type is a free-form string declared on this interface, and it is null on the default.
   */
  default @Nullable String getType() {
    return null;
  }
}
