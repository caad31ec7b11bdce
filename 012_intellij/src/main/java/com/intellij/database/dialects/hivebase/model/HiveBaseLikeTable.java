package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the LikeTable kinds share.
 */
public interface HiveBaseLikeTable extends BasicTableOrView, BasicMajorObject, BasicNamedElement, HiveBaseElementWithProperties {
  @NotNull PositioningNamingFamily<? extends HiveBaseLikeColumn> getColumns();

  @NotNull NamingFamily<? extends HiveBaseKey> getKeys();

  /**
   * Null by default means no comment is recorded; kinds that store one override this.
   */
  default @Nullable String getComment() {
    return null;
  }

  /**
   * Same empty, immutable default as the parent interface; tables and views without stored
   * properties return no entries.
   */
  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
  }
}
