/*
 * Defines the editable model of a Cassandra materialized view that sits directly under a schema
 * and carries an object id, a family of keys and a positioned family of columns. getFamilies
 * exposes those two child families so generic model code can traverse them, while the view's
 * columns name the view as their parent. importProperties turns a string map into typed values
 * through PropertyConverter, picks a fixed default for each missing key, and applies all of them
 * through the setters declared here.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModMatView extends CassMatView, CassModLikeTable, BasicModIdentifiedElement {
  @Override
  default @NotNull CassModSchema getSchema() {
    // The schema is the direct parent, so unlike indexes or columns there is no intermediate table
    // step.
    return getParent();
  }

  @Override
  @NotNull
  CassModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends CassModMatView> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends CassModKey> getKeys();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModMatViewColumn> getColumns();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Keys come first, then columns; Arrays.asList returns a fixed-size list, so callers cannot
    // add families to the result.
    return Arrays.asList(
      getKeys(),
      getColumns()
    );
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setBloomFilterFpChance(double bloomFilterFpChance);

  @Override
  void setCaching(@Nullable String caching);

  @Override
  void setCdc(boolean cdc);

  @Override
  void setCompaction(@Nullable String compaction);

  @Override
  void setCompression(@Nullable String compression);

  @Override
  void setCrcCheckChance(double crcCheckChance);

  @Override
  void setDclocalReadRepairChance(double dclocalReadRepairChance);

  @Override
  void setDefaultTimeToLive(int defaultTimeToLive);

  @Override
  void setGcGraceSeconds(int gcGraceSeconds);

  @Override
  void setMaxIndexInterval(int maxIndexInterval);

  @Override
  void setMemtableFlushPeriodInMs(int memtableFlushPeriodInMs);

  @Override
  void setMinIndexInterval(int minIndexInterval);

  @Override
  void setReadRepairChance(double readRepairChance);

  void setWhereClause(@Nullable String whereClause);

  void setBaseTableName(@Nullable String baseTableName);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every lookup finishes before the first setter call; each absent key reads as null and is
    // mapped to a default below.
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String bloomFilterFpChance = _properties.get("BloomFilterFpChance");
    String caching = _properties.get("Caching");
    String cdc = _properties.get("Cdc");
    String compaction = _properties.get("Compaction");
    String compression = _properties.get("Compression");
    String crcCheckChance = _properties.get("CrcCheckChance");
    String dclocalReadRepairChance = _properties.get("DclocalReadRepairChance");
    String defaultTimeToLive = _properties.get("DefaultTimeToLive");
    String gcGraceSeconds = _properties.get("GcGraceSeconds");
    String maxIndexInterval = _properties.get("MaxIndexInterval");
    String memtableFlushPeriodInMs = _properties.get("MemtableFlushPeriodInMs");
    String minIndexInterval = _properties.get("MinIndexInterval");
    String readRepairChance = _properties.get("ReadRepairChance");
    String whereClause = _properties.get("WhereClause");
    String baseTableName = _properties.get("BaseTableName");

    // A missing ObjectId becomes Long.MIN_VALUE rather than zero.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Each option setter is called unconditionally. For example, a map holding only GcGraceSeconds
    // set to 3600 stores 3600 through importInt, yet MaxIndexInterval still receives 2048,
    // MinIndexInterval 128 and BloomFilterFpChance 0.01, so an import resets every option, not
    // only those present.
    setBloomFilterFpChance(bloomFilterFpChance != null ? PropertyConverter.importDouble(bloomFilterFpChance) : 0.01);
    setCaching(caching != null ? PropertyConverter.importString(caching) : null);
    setCdc(cdc != null ? PropertyConverter.importBoolean(cdc) : false);
    setCompaction(compaction != null ? PropertyConverter.importString(compaction) : null);
    setCompression(compression != null ? PropertyConverter.importString(compression) : null);
    setCrcCheckChance(crcCheckChance != null ? PropertyConverter.importDouble(crcCheckChance) : 1.0);
    // The default here is -1.0 while ReadRepairChance defaults to 0.0, so code comparing the two
    // must not assume they share one value for a missing key.
    setDclocalReadRepairChance(dclocalReadRepairChance != null ? PropertyConverter.importDouble(dclocalReadRepairChance) : -1.0);
    setDefaultTimeToLive(defaultTimeToLive != null ? PropertyConverter.importInt(defaultTimeToLive) : 0);
    setGcGraceSeconds(gcGraceSeconds != null ? PropertyConverter.importInt(gcGraceSeconds) : 864000);
    setMaxIndexInterval(maxIndexInterval != null ? PropertyConverter.importInt(maxIndexInterval) : 2048);
    setMemtableFlushPeriodInMs(memtableFlushPeriodInMs != null ? PropertyConverter.importInt(memtableFlushPeriodInMs) : 0);
    setMinIndexInterval(minIndexInterval != null ? PropertyConverter.importInt(minIndexInterval) : 128);
    setReadRepairChance(readRepairChance != null ? PropertyConverter.importDouble(readRepairChance) : 0.0);
    // WhereClause and BaseTableName stay null when absent, as do the string options Caching,
    // Compaction and Compression.
    setWhereClause(whereClause != null ? PropertyConverter.importString(whereClause) : null);
    setBaseTableName(baseTableName != null ? PropertyConverter.importString(baseTableName) : null);
  }
}
