package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the model (hsql).
 */
public interface HsqlTable extends HsqlLikeTable, BasicTable, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable HsqlSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends HsqlTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable HsqlSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable HsqlDatabase getDatabase() {
    HsqlSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends HsqlTableColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends HsqlIndex> getIndices();

  @NotNull NamingFamily<? extends HsqlKey> getKeys();

  @NotNull NamingFamily<? extends HsqlForeignKey> getForeignKeys();

  @NotNull NamingFamily<? extends HsqlCheck> getChecks();

  @NotNull NamingFamily<? extends HsqlTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers());
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }

  default boolean isTemporary() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    boolean p5 = isSystem(); if (p5) consumer.accept("System", PropertyConverter.export(p5));
    boolean p6 = isTemporary(); if (p6) consumer.accept("Temporary", PropertyConverter.export(p6));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "System", "Temporary");
  }
}
