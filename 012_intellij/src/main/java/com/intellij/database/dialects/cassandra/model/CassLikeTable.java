package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface CassLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement {
  @NotNull PositioningNamingFamily<? extends CassLikeColumn> getColumns();

  @NotNull NamingFamily<? extends CassKey> getKeys();

  /**
   * CassMatView repeats these defaults and its export compares against them as literals. A change
   * here must be made there too, in both the getter and the check.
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

  /**
   * Here -1.0, not 0.0, is the unset value, so an explicit 0.0 is still exported.
   */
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

  default double getReadRepairChance() {
    return 0.0;
  }
}
