package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The foreign table of the model (postgres).
 */
public interface PgForeignTable extends PgTable, BasicNamedElement, BasicIdentifiedElement, BasicMajorObject {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.FOREIGN_TABLE;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgForeignTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    PgSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  @NotNull NamingIdentifyingFamily<? extends PgRule> getRules();

  @NotNull PositioningNamingFamily<? extends PgForeignTableColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends PgCheck> getChecks();

  @NotNull NamingIdentifyingFamily<? extends PgTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.RULE, ObjectKind.COLUMN, ObjectKind.CHECK, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getRules(), getColumns(), getChecks(), getTriggers());
  }

  default @NotNull List<Long> getAncestorIds() {
    return Collections.emptyList();
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isFaceless() {
    return false;
  }

  default long getObjectId() {
    return -9223372036854775808L;
  }

  default @NotNull List<String> getOptions() {
    return Collections.emptyList();
  }

  default @Nullable String getOwner() {
    return null;
  }

  default boolean isPartition() {
    return false;
  }

  default @Nullable String getPartitionExpression() {
    return null;
  }

  default @Nullable String getPartitionKey() {
    return null;
  }

  default boolean isPartitioned() {
    return false;
  }

  default @Nullable String getServer() {
    return null;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @NotNull Set<Long> getSuccessorIds() {
    return Collections.emptySet();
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
    List<Long> p4 = getAncestorIds(); if (!p4.isEmpty()) consumer.accept("AncestorIds", PropertyConverter.exportListOfLong(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isFaceless(); if (p6) consumer.accept("Faceless", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p7));
    List<String> p8 = getOptions(); if (!p8.isEmpty()) consumer.accept("Options", PropertyConverter.exportListOfString(p8));
    String p9 = getOwner(); if (p9 != null) consumer.accept("Owner", PropertyConverter.export(p9));
    boolean p10 = isPartition(); if (p10) consumer.accept("Partition", PropertyConverter.export(p10));
    String p11 = getPartitionExpression(); if (p11 != null) consumer.accept("PartitionExpression", PropertyConverter.export(p11));
    String p12 = getPartitionKey(); if (p12 != null) consumer.accept("PartitionKey", PropertyConverter.export(p12));
    boolean p13 = isPartitioned(); if (p13) consumer.accept("Partitioned", PropertyConverter.export(p13));
    String p14 = getServer(); if (p14 != null) consumer.accept("Server", PropertyConverter.export(p14));
    long p15 = getStateNumber(); if (p15 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p15));
    Set<Long> p16 = getSuccessorIds(); if (!p16.isEmpty()) consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(p16));
    boolean p17 = isSystem(); if (p17) consumer.accept("System", PropertyConverter.export(p17));
    boolean p18 = isTemporary(); if (p18) consumer.accept("Temporary", PropertyConverter.export(p18));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AncestorIds", "Comment", "Faceless", "ObjectId", "Options", "Owner", "Partition", "PartitionExpression", "PartitionKey", "Partitioned", "Server", "StateNumber", "SuccessorIds", "System", "Temporary");
  }
}
