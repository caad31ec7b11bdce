package com.intellij.database.dialects.cassandra.model;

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
 * The table of the model (cassandra).
 */
public interface CassTable extends CassLikeTable, BasicTable {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  @Nullable CassSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends CassTable> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable CassSchema getSchema() {
    return getParent();
  }

  @NotNull NamingFamily<? extends CassKey> getKeys();

  @NotNull PositioningNamingFamily<? extends CassTableColumn> getColumns();

  @NotNull NamingFamily<? extends CassIndex> getIndices();

  @NotNull NamingFamily<? extends CassTrigger> getTriggers();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Positions match getFamilies: KEY, COLUMN, INDEX and TRIGGER pair with keys, columns, indices
    // and triggers.
    return Arrays.asList(ObjectKind.KEY, ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.TRIGGER);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns(), getIndices(), getTriggers());
  }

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
    // -1.0 is the default here, not 0.0. A set value of 0.0 is therefore exported.
    return -1.0;
  }

  default int getDefaultTimeToLive() {
    return 0;
  }

  default int getGcGraceSeconds() {
    // 864000 seconds is 10 days (10 × 86400). exportProperties skips exactly this value, so keep
    // the two equal.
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

  default double getReadRepairChance() {
    return 0.0;
  }


  /**
   * Every constant compared here must equal the default its getter returns above. Otherwise a
   * default shows up in the export, or a set value equal to the stale constant is dropped.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    // Doubles are compared exactly with !=, so a value computed close to 0.01 but not equal to it
    // is exported.
    double p4 = getBloomFilterFpChance(); if (p4 != 0.01) consumer.accept("BloomFilterFpChance", PropertyConverter.export(p4));
    String p5 = getCaching(); if (p5 != null) consumer.accept("Caching", PropertyConverter.export(p5));
    boolean p6 = isCdc(); if (p6) consumer.accept("Cdc", PropertyConverter.export(p6));
    String p7 = getComment(); if (p7 != null) consumer.accept("Comment", PropertyConverter.export(p7));
    String p8 = getCompaction(); if (p8 != null) consumer.accept("Compaction", PropertyConverter.export(p8));
    String p9 = getCompression(); if (p9 != null) consumer.accept("Compression", PropertyConverter.export(p9));
    double p10 = getCrcCheckChance(); if (p10 != 1.0) consumer.accept("CrcCheckChance", PropertyConverter.export(p10));
    // Skips only -1.0, the default; 0.0 and any other value are written.
    double p11 = getDclocalReadRepairChance(); if (p11 != -1.0) consumer.accept("DclocalReadRepairChance", PropertyConverter.export(p11));
    int p12 = getDefaultTimeToLive(); if (p12 != 0) consumer.accept("DefaultTimeToLive", PropertyConverter.export(p12));
    int p13 = getGcGraceSeconds(); if (p13 != 864000) consumer.accept("GcGraceSeconds", PropertyConverter.export(p13));
    int p14 = getMaxIndexInterval(); if (p14 != 2048) consumer.accept("MaxIndexInterval", PropertyConverter.export(p14));
    int p15 = getMemtableFlushPeriodInMs(); if (p15 != 0) consumer.accept("MemtableFlushPeriodInMs", PropertyConverter.export(p15));
    int p16 = getMinIndexInterval(); if (p16 != 128) consumer.accept("MinIndexInterval", PropertyConverter.export(p16));
    double p17 = getReadRepairChance(); if (p17 != 0.0) consumer.accept("ReadRepairChance", PropertyConverter.export(p17));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Same names and order as exportProperties; a new property goes in both.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BloomFilterFpChance", "Caching", "Cdc", "Comment", "Compaction", "Compression", "CrcCheckChance", "DclocalReadRepairChance", "DefaultTimeToLive", "GcGraceSeconds", "MaxIndexInterval", "MemtableFlushPeriodInMs", "MinIndexInterval", "ReadRepairChance");
  }
}
