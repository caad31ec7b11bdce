package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModLikeTable kinds share.
 */
public interface HiveBaseModLikeTable extends HiveBaseLikeTable, BasicModTableOrView, BasicModMajorObject, BasicModNamedElement, HiveBaseModElementWithProperties {
  /**
   * Narrows the column and key families to their Mod kinds, so callers get modifiable members
   * without a cast.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends HiveBaseModLikeColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModKey> getKeys();

  void setComment(@Nullable String comment);

  /**
   * Replaces the whole property list; pass an empty list, never null, to clear it.
   */
  void setProperties(@NotNull List<NameValue> properties);
}
