package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable ExaVirtualSchema.
 */
public interface ExaModVirtualSchema extends ExaVirtualSchema, ExaModLikeSchema, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull ExaModDatabase getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends ExaModVirtualSchema> getParentFamily();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends ExaModForeignTable> getTables();

  /**
   * Foreign tables are the only child family of a virtual schema.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getTables());
  }

  void setAdapterName(@Nullable String adapterName);

  void setAdapterSchema(@Nullable String adapterSchema);

  void setComment(@Nullable String comment);

  void setCurrent(boolean current);

  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  void setLastRefresh(@Nullable Date lastRefresh);

  void setLastRefreshBy(@Nullable String lastRefreshBy);

  void setObjectId(long objectId);

  void setOwner(@Nullable String owner);

  void setProperties(@NotNull List<NameValue> properties);

  void setVisible(boolean visible);


  /**
   * Every field is set, either from its key or to its default when the key is absent. A stale
   * value left by an earlier state of the element is therefore always overwritten.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _adapterName = properties.get("AdapterName");
    String _adapterSchema = properties.get("AdapterSchema");
    String _comment = properties.get("Comment");
    String _current = properties.get("Current");
    String _introspectionTimestamp = properties.get("IntrospectionTimestamp");
    String _lastRefresh = properties.get("LastRefresh");
    String _lastRefreshBy = properties.get("LastRefreshBy");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _owner = properties.get("Owner");
    String _properties = properties.get("Properties");
    String _visible = properties.get("Visible");
    setAdapterName(_adapterName != null ? PropertyConverter.importString(_adapterName) : null);
    setAdapterSchema(_adapterSchema != null ? PropertyConverter.importString(_adapterSchema) : null);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Current and Visible default to false when their keys are absent.
    setCurrent(_current != null ? PropertyConverter.importBoolean(_current) : false);
    // An absent timestamp leaves the date null; it is not replaced by any other time.
    setIntrospectionTimestamp(_introspectionTimestamp != null ? PropertyConverter.importDate(_introspectionTimestamp) : null);
    setLastRefresh(_lastRefresh != null ? PropertyConverter.importDate(_lastRefresh) : null);
    setLastRefreshBy(_lastRefreshBy != null ? PropertyConverter.importString(_lastRefreshBy) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // Long.MIN_VALUE is the no-id value used throughout the model.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
    // setProperties is NotNull, so a missing key yields an empty list rather than null.
    setProperties(_properties != null ? PropertyConverter.importListOfNameValue(_properties) : Collections.emptyList());
    setVisible(_visible != null ? PropertyConverter.importBoolean(_visible) : false);
  }
}
