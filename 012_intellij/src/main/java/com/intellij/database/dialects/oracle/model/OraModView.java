package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable OraView.
 */
public interface OraModView extends OraView, OraModLikeTable, BasicModView, OraModSourceAware, BasicModIdentifiedElement {
  /**
   * The parent of a view is always a schema; getSchema returns it directly.
   */
  @Override
  @NotNull OraModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModView> getParentFamily();

  /**
   * The schema is the direct parent, so no lookup is needed.
   */
  @Override
  default @NotNull OraModSchema getSchema() {
    return getParent();
  }

  /**
   * Narrows the column family to view columns.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModViewColumn> getColumns();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModViewTrigger> getTriggers();

  /**
   * Child families in a fixed order, columns first and then triggers. Arrays.asList gives a
   * fixed-size list.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getTriggers());
  }

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Wraps the array with Arrays.asList, giving a fixed-size list backed by the array. A null array
   * throws.
   */
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  void setInvalid(boolean invalid);

  void setModifiable(boolean modifiable);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObfuscated(boolean obfuscated);

  void setObjectId(long objectId);

  void setRowTypeObjectName(@Nullable String rowTypeObjectName);

  void setRowTypeSchemaName(@Nullable String rowTypeSchemaName);

  void setSourceTextLength(int sourceTextLength);

  void setSystem(boolean system);


  /**
   * Every listed key is read, and an absent or null value resets that property to its default.
   * Errors are not among the keys, so import leaves them as they were.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _createdTimestamp = properties.get("CreatedTimestamp");
    String _dependsOnIds = properties.get("DependsOnIds");
    String _invalid = properties.get("Invalid");
    String _modifiable = properties.get("Modifiable");
    String _modifiedTimestamp = properties.get("ModifiedTimestamp");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _obfuscated = properties.get("Obfuscated");
    String _objectId = properties.get("ObjectId");
    String _rowTypeObjectName = properties.get("RowTypeObjectName");
    String _rowTypeSchemaName = properties.get("RowTypeSchemaName");
    String _sourceTextLength = properties.get("SourceTextLength");
    String _system = properties.get("System");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setCreatedTimestamp(_createdTimestamp != null ? PropertyConverter.importDate(_createdTimestamp) : null);
    // setDependsOnIds takes no null, so missing ids become an immutable empty set.
    setDependsOnIds(_dependsOnIds != null ? PropertyConverter.importSetOfLong(_dependsOnIds) : Collections.emptySet());
    setInvalid(_invalid != null ? PropertyConverter.importBoolean(_invalid) : false);
    // A missing Modifiable flag becomes false, so a view counts as not modifiable unless the map
    // says otherwise.
    setModifiable(_modifiable != null ? PropertyConverter.importBoolean(_modifiable) : false);
    setModifiedTimestamp(_modifiedTimestamp != null ? PropertyConverter.importDate(_modifiedTimestamp) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObfuscated(_obfuscated != null ? PropertyConverter.importBoolean(_obfuscated) : false);
    // A missing object id becomes Long.MIN_VALUE, which keeps it apart from a real id of 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setRowTypeObjectName(_rowTypeObjectName != null ? PropertyConverter.importString(_rowTypeObjectName) : null);
    setRowTypeSchemaName(_rowTypeSchemaName != null ? PropertyConverter.importString(_rowTypeSchemaName) : null);
    // A missing source length becomes 0, the same as empty source.
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setSystem(_system != null ? PropertyConverter.importBoolean(_system) : false);
  }
}
