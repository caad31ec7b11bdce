/*
 * Describes a modifiable view, shaped like the table interface but with fewer parts. It has keys
 * and columns but no foreign keys, and a source text length in place of the table's storage
 * settings. importProperties turns a string map into setter calls, using defaults for missing
 * keys.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModView extends SparkView, SparkModLikeTable, HiveBaseModView {

  /**
   * The schema is the view's direct parent.
   */
  @Override
  @NotNull
  default SparkModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  SparkModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends SparkModView> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends SparkModKey> getKeys();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends SparkModViewColumn> getColumns();

  /**
   * Returns a fixed-size list of keys then columns; unlike the table, there is no foreign key
   * family.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setProperties(@NotNull List<NameValue> properties);

  /**
   * Forwards to the list overload through Arrays.asList, which wraps the array without copying it.
   */
  @Override
  default void setProperties(NameValue... properties) {
    setProperties(Arrays.asList(properties));
  }

  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * All seven setters run on every call, so absent keys reset their values. The name becomes
   * ModelConsts.NO_NAME, the flags false, the comment null, the properties an empty list and
   * SourceTextLength 0. Unknown keys are ignored.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String properties_value = _properties.get("Properties");
    String sourceTextLength = _properties.get("SourceTextLength");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setProperties(properties_value != null ? PropertyConverter.importListOfNameValue(properties_value) : Collections.emptyList());
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
  }
}
