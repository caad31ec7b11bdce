package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface CassModLikeTable extends CassLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement {
  /**
   * Narrowed to modifiable families, so columns and keys can be changed through the table.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends CassModLikeColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends CassModKey> getKeys();

  /**
   * A value equal to the getter's default is indistinguishable from unset when a view is exported.
   */
  void setBloomFilterFpChance(double bloomFilterFpChance);

  void setCaching(@Nullable String caching);

  void setCdc(boolean cdc);

  void setComment(@Nullable String comment);

  void setCompaction(@Nullable String compaction);

  void setCompression(@Nullable String compression);

  void setCrcCheckChance(double crcCheckChance);

  /**
   * For a view, -1.0 counts as unset on export, while 0.0 is written.
   */
  void setDclocalReadRepairChance(double dclocalReadRepairChance);

  void setDefaultTimeToLive(int defaultTimeToLive);

  void setGcGraceSeconds(int gcGraceSeconds);

  void setMaxIndexInterval(int maxIndexInterval);

  void setMemtableFlushPeriodInMs(int memtableFlushPeriodInMs);

  void setMinIndexInterval(int minIndexInterval);

  void setReadRepairChance(double readRepairChance);
}
