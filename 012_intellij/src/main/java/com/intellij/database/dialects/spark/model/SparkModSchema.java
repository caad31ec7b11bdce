/*
 * Describes a modifiable Spark schema that sits under the root and owns three child families:
 * tables, views and functions. It declares setters for its comment, properties, introspection
 * timestamp, current and visible flags, location and owner. importProperties reads eleven string
 * keys and calls the matching setter for each, converting the text through PropertyConverter.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseModSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SparkModSchema extends SparkSchema, HiveBaseModSchema {


  @NotNull
  @Override
  default SparkModRoot getRoot() {
    return getParent();
  }

  @NotNull
  @Override
  SparkModRoot getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends SparkModSchema> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends SparkModTable> getTables();

  @NotNull
  @Override
  ModNamingFamily<? extends SparkModView> getViews();

  @NotNull
  @Override
  ModNamingFamily<? extends SparkModFunction> getFunctions();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(
      getTables(),
      getViews(),
      getFunctions()
    );
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setProperties(@NotNull List<NameValue> value);

  @Override
  default void setProperties(NameValue... value) {
    setProperties(Arrays.asList(value));
  }

  @Override
  void setIntrospectionTimestamp(@Nullable Date value);

  @Override
  void setCurrent(boolean value);

  @Override
  void setVisible(boolean value);

  @Override
  void setLocation(@Nullable String value);

  @Override
  void setOwner(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _properties_00 = _properties.get("Properties");
    String _introspectionTimestamp = _properties.get("IntrospectionTimestamp");
    String _current = _properties.get("Current");
    String _visible = _properties.get("Visible");
    String _location = _properties.get("Location");
    String _owner = _properties.get("Owner");

    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // importListOfNameValue parses the whole property text. A missing key gives an empty list,
    // never null, which matches the @NotNull list setter.
    setProperties(_properties_00 != null ? PropertyConverter.importListOfNameValue(_properties_00) : Collections.emptyList());
    setIntrospectionTimestamp(_introspectionTimestamp != null ? PropertyConverter.importDate(_introspectionTimestamp) : null);
    setCurrent(_current != null ? PropertyConverter.importBoolean(_current) : false);
    setVisible(_visible != null ? PropertyConverter.importBoolean(_visible) : false);
    setLocation(_location != null ? PropertyConverter.importString(_location) : null);
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
  }
}
