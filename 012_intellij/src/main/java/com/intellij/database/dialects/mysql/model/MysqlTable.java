package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the model (mysql).
 */
public interface MysqlTable extends MysqlBaseTable, BasicTable {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable MysqlSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends MysqlTable> getParentFamily() {
    return null;
  }

  /**
   * A table's parent is its schema, so this forwards getParent(). It is null when that is null.
   */
  @Override
  default @Nullable MysqlSchema getSchema() {
    return getParent();
  }

  /**
   * Columns use a positioning family, unlike the other child families here, which are only naming
   * families.
   */
  @NotNull PositioningNamingFamily<? extends MysqlTableColumn> getColumns();

  @NotNull NamingFamily<? extends MysqlIndex> getIndices();

  @NotNull NamingFamily<? extends MysqlKey> getKeys();

  @NotNull NamingFamily<? extends MysqlForeignKey> getForeignKeys();

  @NotNull NamingFamily<? extends MysqlTrigger> getTriggers();

  /**
   * The kinds must line up one-to-one with the families returned by getFamilies: column, index,
   * key, foreign key, trigger. Reordering one list without the other mismatches kinds and
   * families.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.TRIGGER);
  }

  /**
   * The order matches getFamilyKinds. A new list is built on every call from the five family
   * getters.
   */
  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getTriggers());
  }

  default @Nullable String getCollation() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getEngine() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }


  /**
   * Only non-default values are written. The name is skipped when it is the ModelConsts.NO_NAME
   * instance, System only when it is false, and Collation, Comment and Engine when they are null.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getCollation(); if (p4 != null) consumer.accept("Collation", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getEngine(); if (p6 != null) consumer.accept("Engine", PropertyConverter.export(p6));
    boolean p7 = isSystem(); if (p7) consumer.accept("System", PropertyConverter.export(p7));
  }

  /**
   * Same keys and order as exportProperties. Child families are not properties and do not appear
   * here.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Collation", "Comment", "Engine", "System");
  }
}
