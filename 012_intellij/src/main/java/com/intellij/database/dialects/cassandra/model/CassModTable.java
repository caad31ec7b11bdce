/*
 * Mutable view of a Cassandra-dialect table that links it to its owning schema, groups its keys,
 * columns, indices and triggers into families, and loads its options from a string map.
 * importProperties reads eighteen keys and calls each matching setter once. A present value is
 * converted with the PropertyConverter method for the setter's parameter type (string, boolean,
 * double or int), and a missing key is replaced by a fixed fallback.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModTable extends CassTable, CassModLikeTable {

  /**
   * A table's schema is its immediate parent, with no level in between.
   */
  @Override @NotNull
  default CassModSchema getSchema() {
    //noinspection ConstantConditions
    return getParent();
  }

  @Override @NotNull CassModSchema getParent();
  @Override @NotNull ModNamingFamily<? extends CassModTable> getParentFamily();

  @Override @NotNull ModNamingFamily<? extends CassModKey> getKeys();
  /**
   * Columns are the only family here that is positioning, which matches the Position property each
   * column imports.
   */
  @Override @NotNull ModPositioningNamingFamily<? extends CassModTableColumn> getColumns();
  @Override @NotNull ModNamingFamily<? extends CassModIndex> getIndices();
  @Override @NotNull ModNamingFamily<? extends CassModTrigger> getTriggers();

  /**
   * Returns a new fixed-size list in the order keys, columns, indices, triggers on each call,
   * without caching the family objects.
   */
  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    //noinspection unchecked,ConstantConditions
    return Arrays.asList(getKeys(), getColumns(), getIndices(), getTriggers());
  }

  @Override void setComment(@Nullable String _comment);

  @Override void setBloomFilterFpChance(double _bloomFilterFpChance);

  @Override void setCaching(@Nullable String _caching);

  @Override void setCdc(boolean _cdc);

  @Override void setCompaction(@Nullable String _compaction);

  @Override void setCompression(@Nullable String _compression);

  @Override void setCrcCheckChance(double _crcCheckChance);

  @Override void setDclocalReadRepairChance(double _dclocalReadRepairChance);

  @Override void setDefaultTimeToLive(int _defaultTimeToLive);

  @Override void setGcGraceSeconds(int _gcGraceSeconds);

  @Override void setMaxIndexInterval(int _maxIndexInterval);

  @Override void setMemtableFlushPeriodInMs(int _memtableFlushPeriodInMs);

  @Override void setMinIndexInterval(int _minIndexInterval);

  @Override void setReadRepairChance(double _readRepairChance);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Map lookups are exact and case-sensitive, so a key spelled differently from these, for
    // example "CDC" instead of "Cdc", is treated as missing and gets its fallback.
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

    // Every setter below runs even for missing keys, so importing a sparse map resets unspecified
    // properties to their fallbacks instead of keeping earlier values.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Double fallbacks for an empty map: BloomFilterFpChance 0.01, CrcCheckChance 1,
    // DclocalReadRepairChance -1 and ReadRepairChance 0.
    setBloomFilterFpChance(bloomFilterFpChance != null ? PropertyConverter.importDouble(bloomFilterFpChance) : 0.01d);
    setCaching(caching != null ? PropertyConverter.importString(caching) : null);
    setCdc(cdc != null ? PropertyConverter.importBoolean(cdc) : false);
    setCompaction(compaction != null ? PropertyConverter.importString(compaction) : null);
    setCompression(compression != null ? PropertyConverter.importString(compression) : null);
    setCrcCheckChance(crcCheckChance != null ? PropertyConverter.importDouble(crcCheckChance) : 1d);
    // This falls back to -1 while ReadRepairChance falls back to 0, so the two absent cases end up
    // with different values.
    setDclocalReadRepairChance(dclocalReadRepairChance != null ? PropertyConverter.importDouble(dclocalReadRepairChance) : -1d);
    // Int fallbacks for an empty map: DefaultTimeToLive 0, GcGraceSeconds 864000, MaxIndexInterval
    // 2048, MemtableFlushPeriodInMs 0 and MinIndexInterval 128. With both index keys missing, the
    // min of 128 stays below the max of 2048.
    setDefaultTimeToLive(defaultTimeToLive != null ? PropertyConverter.importInt(defaultTimeToLive) : 0);
    setGcGraceSeconds(gcGraceSeconds != null ? PropertyConverter.importInt(gcGraceSeconds) : 864000);
    setMaxIndexInterval(maxIndexInterval != null ? PropertyConverter.importInt(maxIndexInterval) : 2048);
    setMemtableFlushPeriodInMs(memtableFlushPeriodInMs != null ? PropertyConverter.importInt(memtableFlushPeriodInMs) : 0);
    setMinIndexInterval(minIndexInterval != null ? PropertyConverter.importInt(minIndexInterval) : 128);
    setReadRepairChance(readRepairChance != null ? PropertyConverter.importDouble(readRepairChance) : 0d);
  }
}
