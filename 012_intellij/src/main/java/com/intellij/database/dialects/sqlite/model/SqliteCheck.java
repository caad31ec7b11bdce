/*
 * Models a CHECK constraint on an SQLite table as a leaf with no child families, which reaches its
 * schema through the owning table. Most property getters default to null or empty.
 * exportProperties reads each property in the order getPropertyNames lists and sends only set
 * values to the consumer, so an implementation that overrides a getter has it exported with no
 * further change.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteCheck extends SqliteConstraint2, BasicCheck, BasicLeaf, SqliteMixinCheck {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  @Override
  @Nullable
  default SqliteTable getTable() {
    // The parent is the table itself. A detached check returns null here and, through getTable,
    // from getMajorObject and getSchema as well.
    return getParent();
  }

  @Override
  @Nullable
  SqliteTable getParent();

  @Override
  @Nullable
  default SqliteTable getMajorObject() {
    return getTable();
  }

  @Override
  @Nullable
  default NamingFamily<? extends SqliteCheck> getParentFamily() {
    return null;
  }

  @Override
  @Nullable
  default SqliteSchema getSchema() {
    SqliteTable table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // Empty lists mark the check as having no child objects of any kind.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  @NotNull
  default List<String> getColNames() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default SqliteOnConflictAlgorithm getOnConflict() {
    return null;
  }

  @Override
  @Nullable
  default String getPredicate() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String nameProp = getName();
    // The != compares references, so only the NO_NAME constant itself is skipped, and a null name
    // is skipped too.
    if (nameProp != null && nameProp != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(nameProp));
    }
    boolean nameSurrogateProp = isNameSurrogate();
    // The three name flags are exported only when true, so false is never written.
    if (nameSurrogateProp) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogateProp));
    }
    boolean nameScriptedProp = isNameScripted();
    if (nameScriptedProp) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedProp));
    }
    boolean nameQuotedProp = isNameQuoted();
    if (nameQuotedProp) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedProp));
    }
    String commentProp = getComment();
    if (commentProp != null) {
      consumer.accept("Comment", PropertyConverter.export(commentProp));
    }
    List<String> colNamesProp = getColNames();
    // An empty column list is skipped just like a null scalar, so the default getColNames writes
    // nothing.
    if (!colNamesProp.isEmpty()) {
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNamesProp));
    }
    SqliteOnConflictAlgorithm onConflictProp = getOnConflict();
    if (onConflictProp != null) {
      consumer.accept("OnConflict", PropertyConverter.export(onConflictProp));
    }
    String predicateProp = getPredicate();
    // With the defaults shown here, only Name and any name flags that are set are written.
    if (predicateProp != null) {
      consumer.accept("Predicate", PropertyConverter.export(predicateProp));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Keep this list in step with exportProperties: same names, same order.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "OnConflict", "Predicate");
  }
}
