package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseRegularTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.RsTableBackupMode;
import com.intellij.database.model.properties.RsTableDistStyle;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the model (redshift).
 */
public interface RsTable extends RsLikeStoredTable, PgBaseRegularTable, BasicTable, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable RsSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable RsSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable RsDatabase getDatabase() {
    RsSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull PositioningNamingFamily<? extends RsTableColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends RsKey> getKeys();

  @NotNull NamingIdentifyingFamily<? extends RsForeignKey> getForeignKeys();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.KEY, ObjectKind.FOREIGN_KEY);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getKeys(), getForeignKeys());
  }

  default @NotNull RsTableBackupMode getBackupMode() {
    return RsTableBackupMode.ON;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull RsTableDistStyle getDistStyle() {
    return RsTableDistStyle.EVEN;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @Nullable String getOwner() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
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
    RsTableBackupMode p4 = getBackupMode(); if (p4 != null && p4 != RsTableBackupMode.ON) consumer.accept("BackupMode", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    RsTableDistStyle p6 = getDistStyle(); if (p6 != null && p6 != RsTableDistStyle.EVEN) consumer.accept("DistStyle", PropertyConverter.export(p6));
    boolean p7 = isFaceless(); if (p7) consumer.accept("Faceless", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    String p9 = getOwner(); if (p9 != null) consumer.accept("Owner", PropertyConverter.export(p9));
    long p10 = getStateNumber(); if (p10 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p10));
    boolean p11 = isSystem(); if (p11) consumer.accept("System", PropertyConverter.export(p11));
    boolean p12 = isTemporary(); if (p12) consumer.accept("Temporary", PropertyConverter.export(p12));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BackupMode", "Comment", "DistStyle", "Faceless", "ObjectId", "Owner", "StateNumber", "System", "Temporary");
  }
}
