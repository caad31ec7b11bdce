/*
 * Modifiable model of a Hive materialized view placed under a schema. It joins the table-like
 * contract with source awareness and owns a key family and a positional column family.
 * importProperties rebuilds the name, naming flags, comment, source text length and name-value
 * properties from a string map.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModMatView extends HiveMatView, HiveModLikeTable, HiveModSourceAware {
  @Override
  @NotNull
  default HiveModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  HiveModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HiveModMatView> getParentFamily();

  @Override
  @NotNull
  ModNamingFamily<? extends HiveModKey> getKeys();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends HiveModMatViewColumn> getColumns();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns());
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setSourceTextLength(int _sourceTextLength);

  @Override
  void setProperties(@NotNull List<NameValue> _properties);

  @Override
  default void setProperties(NameValue... _properties) {
    setProperties(Arrays.asList(_properties));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String properties = _properties.get("Properties");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength): 0);
    setProperties(properties != null ? PropertyConverter.importListOfNameValue(properties) : Collections.emptyList());
  }
}
