package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTable;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table of the model (postgres).
 */
public interface PgLocalTable extends PgTable, PgGPlumBaseLocalTable, BasicTable, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable PgSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgLocalTable> getParentFamily() {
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

  @NotNull PositioningNamingFamily<? extends PgLocalTableColumn> getColumns();

  @NotNull NamingIdentifyingFamily<? extends PgIndex> getIndices();

  @NotNull NamingIdentifyingFamily<? extends PgKey> getKeys();

  @NotNull NamingIdentifyingFamily<? extends PgForeignKey> getForeignKeys();

  @NotNull NamingIdentifyingFamily<? extends PgCheck> getChecks();

  @NotNull NamingIdentifyingFamily<? extends PgRule> getRules();

  @NotNull NamingIdentifyingFamily<? extends PgTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.RULE, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getRules(), getTriggers());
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

  default boolean isWithOids() {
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
    String p8 = getOwner(); if (p8 != null) consumer.accept("Owner", PropertyConverter.export(p8));
    boolean p9 = isPartition(); if (p9) consumer.accept("Partition", PropertyConverter.export(p9));
    String p10 = getPartitionExpression(); if (p10 != null) consumer.accept("PartitionExpression", PropertyConverter.export(p10));
    String p11 = getPartitionKey(); if (p11 != null) consumer.accept("PartitionKey", PropertyConverter.export(p11));
    boolean p12 = isPartitioned(); if (p12) consumer.accept("Partitioned", PropertyConverter.export(p12));
    long p13 = getStateNumber(); if (p13 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p13));
    Set<Long> p14 = getSuccessorIds(); if (!p14.isEmpty()) consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(p14));
    boolean p15 = isSystem(); if (p15) consumer.accept("System", PropertyConverter.export(p15));
    boolean p16 = isTemporary(); if (p16) consumer.accept("Temporary", PropertyConverter.export(p16));
    boolean p17 = isWithOids(); if (p17) consumer.accept("WithOids", PropertyConverter.export(p17));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AncestorIds", "Comment", "Faceless", "ObjectId", "Owner", "Partition", "PartitionExpression", "PartitionKey", "Partitioned", "StateNumber", "SuccessorIds", "System", "Temporary", "WithOids");
  }
}
