/*
 * Describes a DB2 key constraint as a leaf under a table, taking its table, major object and
 * schema from its parent. It has no child families. Its comment, column names and primary flag
 * default to null, empty and false. exportProperties sends each value that differs from its
 * default to a consumer, using the keys and order that getPropertyNames lists.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents generic key for table.
 */
public interface Db2Key extends Db2Constraint, BasicKey, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() { return ObjectKind.KEY; }

  /**
   * Returns table with key.
   */
  @Override
  default @Nullable Db2Table getTable() { return getParent(); }

  /**
   * Typed as Db2Table so that getTable and getSchema can use the parent without a cast; a null
   * parent makes both return null.
   */
  @Override
  @Nullable Db2Table getParent();

  @Override
  default @Nullable Db2Table getMajorObject() { return getTable(); }

  @Override
  default @Nullable NamingFamily<@NotNull ? extends Db2Key> getParentFamily() { return null; }

  /**
   * Returns schema this constraint in.
   */
  @Override
  default @Nullable Db2Schema getSchema() {
    // The schema of a key is the schema of its table; with no table the result is null.
    final Db2Table table = getTable();
    return table != null ? table.getSchema() : null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() { return Collections.emptyList(); }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() { return Collections.emptyList(); }

  /**
   * Returns comment for object.
   */
  @Override
  default @Nullable String getComment() { return null; }

  /**
   * Returns list of column names in key.
   */
  @Override
  default @NotNull List<String> getColNames() { return Collections.emptyList(); }

  /**
   * False by default, so a Primary entry appears in the export only when an override returns true.
   */
  @Override
  default boolean isPrimary() { return false; }

  /**
   * A null name or the NO_NAME constant itself (compared by reference) is not exported, and
   * neither are false flags, a null comment or an empty column list. A primary key with name and
   * columns therefore yields Name, ColNames and Primary.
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
      consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    boolean primary = isPrimary();
    if (primary) {
      consumer.accept("Primary", PropertyConverter.export(primary));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Keep this list in step with exportProperties; it holds the seven keys in the order they are
    // emitted.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "ColNames", "Primary");
  }
}
