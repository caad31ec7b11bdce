package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicView;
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
 * The mat view of the model (cassandra).
 */
public interface CassMatView extends CassLikeTable, BasicIdentifiedElement, BasicView {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.MAT_VIEW;
  }

  @Override
  @Nullable CassSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends CassMatView> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable CassSchema getSchema() {
    return getParent();
  }

  /**
   * Redeclared so a view's keys and columns are listed by getFamilies.
   */
  @NotNull NamingFamily<? extends CassKey> getKeys();

  /**
   * Narrowed to CassMatViewColumn, which the column family of a view holds.
   */
  @NotNull PositioningNamingFamily<? extends CassMatViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Order must match getFamilies: KEY pairs with getKeys and COLUMN with getColumns.
    return Arrays.asList(ObjectKind.KEY, ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns());
  }

  default @Nullable String getBaseTableName() {
    return null;
  }

  /**
   * These repeat the CassLikeTable defaults. Each must equal the literal its export check in
   * exportProperties compares against.
   */
  default double getBloomFilterFpChance() {
    return 0.01;
  }

  default @Nullable String getCaching() {
    return null;
  }

  default boolean isCdc() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getCompaction() {
    return null;
  }

  default @Nullable String getCompression() {
    return null;
  }

  default double getCrcCheckChance() {
    return 1.0;
  }

  default double getDclocalReadRepairChance() {
    return -1.0;
  }

  default int getDefaultTimeToLive() {
    return 0;
  }

  default int getGcGraceSeconds() {
    return 864000;
  }

  default int getMaxIndexInterval() {
    return 2048;
  }

  default int getMemtableFlushPeriodInMs() {
    return 0;
  }

  default int getMinIndexInterval() {
    return 128;
  }

  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default double getReadRepairChance() {
    return 0.0;
  }

  default @Nullable String getWhereClause() {
    return null;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is exported only when it differs from its default. NO_NAME is matched by
    // identity, strings by null, and flags only when true.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getBaseTableName(); if (p4 != null) consumer.accept("BaseTableName", PropertyConverter.export(p4));
    // Doubles are compared exactly. A value that differs only by rounding, such as
    // 0.010000000000000002, is still exported.
    double p5 = getBloomFilterFpChance(); if (p5 != 0.01) consumer.accept("BloomFilterFpChance", PropertyConverter.export(p5));
    String p6 = getCaching(); if (p6 != null) consumer.accept("Caching", PropertyConverter.export(p6));
    boolean p7 = isCdc(); if (p7) consumer.accept("Cdc", PropertyConverter.export(p7));
    String p8 = getComment(); if (p8 != null) consumer.accept("Comment", PropertyConverter.export(p8));
    String p9 = getCompaction(); if (p9 != null) consumer.accept("Compaction", PropertyConverter.export(p9));
    String p10 = getCompression(); if (p10 != null) consumer.accept("Compression", PropertyConverter.export(p10));
    double p11 = getCrcCheckChance(); if (p11 != 1.0) consumer.accept("CrcCheckChance", PropertyConverter.export(p11));
    // The unset value for this chance is -1.0, so 0.0 is exported.
    double p12 = getDclocalReadRepairChance(); if (p12 != -1.0) consumer.accept("DclocalReadRepairChance", PropertyConverter.export(p12));
    int p13 = getDefaultTimeToLive(); if (p13 != 0) consumer.accept("DefaultTimeToLive", PropertyConverter.export(p13));
    // 864000 is the getter's default. A view set to that exact value exports nothing here.
    int p14 = getGcGraceSeconds(); if (p14 != 864000) consumer.accept("GcGraceSeconds", PropertyConverter.export(p14));
    int p15 = getMaxIndexInterval(); if (p15 != 2048) consumer.accept("MaxIndexInterval", PropertyConverter.export(p15));
    int p16 = getMemtableFlushPeriodInMs(); if (p16 != 0) consumer.accept("MemtableFlushPeriodInMs", PropertyConverter.export(p16));
    int p17 = getMinIndexInterval(); if (p17 != 128) consumer.accept("MinIndexInterval", PropertyConverter.export(p17));
    // Long.MIN_VALUE is the unset id.
    long p18 = getObjectId(); if (p18 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p18));
    double p19 = getReadRepairChance(); if (p19 != 0.0) consumer.accept("ReadRepairChance", PropertyConverter.export(p19));
    String p20 = getWhereClause(); if (p20 != null) consumer.accept("WhereClause", PropertyConverter.export(p20));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same 21 keys, in the same order, as exportProperties writes.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BaseTableName", "BloomFilterFpChance", "Caching", "Cdc", "Comment", "Compaction", "Compression", "CrcCheckChance", "DclocalReadRepairChance", "DefaultTimeToLive", "GcGraceSeconds", "MaxIndexInterval", "MemtableFlushPeriodInMs", "MinIndexInterval", "ObjectId", "ReadRepairChance", "WhereClause");
  }
}
