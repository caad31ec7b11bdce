package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModView kinds share.
 */
public interface HiveBaseModView extends HiveBaseView, HiveBaseModLikeTable, HiveBaseModSourceAware, BasicModView {
  /**
   * A view's schema is always its parent, so the two can never disagree.
   */
  @Override
  default @NotNull HiveBaseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull HiveBaseModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModView> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends HiveBaseModViewColumn> getColumns();

  @Override
  @NotNull ModNamingFamily<? extends HiveBaseModKey> getKeys();

  void setComment(@Nullable String comment);

  void setProperties(@NotNull List<NameValue> properties);

  /**
   * Sets the stored length of the view's source text; the read-side default in HiveBaseSourceAware
   * is 0.
   */
  void setSourceTextLength(int sourceTextLength);
}
