/*
 * Describes a modifiable SQL Server table type whose parent is a schema, so getSchema simply
 * returns getParent. It owns five child families: columns, indices, keys, checks and default
 * constraints. getFamilies returns these together in that fixed order. importProperties fills the
 * object's scalar attributes from a string map. It converts each present value with
 * PropertyConverter and writes a fixed default for each absent one.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MsModTableType extends MsTableType, MsModStoredTable, MsModCustomType, MsModSchemaObject {
  @Override
  @NotNull
  default MsModSchema getSchema() {
    // The schema is the direct parent here, so no walk up the tree is needed, and whatever
    // getParent returns is also the schema.
    return getParent();
  }

  @Override
  @NotNull
  MsModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModTableType> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModTableTypeColumn> getColumns();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModIndex> getIndices();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModCheck> getChecks();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModDefaultConstraint> getDefaultConstraints();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arrays.asList gives a fixed-size list backed by its array, so callers cannot add or remove
    // families through it. The order is columns, indices, keys, checks, then default constraints.
    final List<ModFamily<? extends BasicModElement>> list = Arrays.asList(
      getColumns(),
      getIndices(),
      getKeys(),
      getChecks(),
      getDefaultConstraints()
    );
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setTypeId(int typeId);

  @Override
  void setCreatedTimestamp(@Nullable Date timestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date timestamp);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All values are fetched before any setter runs, and every setter below is called whether or
    // not its key is present. A key missing from the map therefore resets that attribute to its
    // default instead of keeping the earlier value.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String typeId = _properties.get("TypeId");
    final String createdTimestamp = _properties.get("CreatedTimestamp");
    final String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    // A missing ObjectId becomes Long.MIN_VALUE, and a missing Name becomes ModelConsts.NO_NAME
    // rather than null.
    setObjectId(((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE));
    setName(((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate(((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted(((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted(((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment(((comment != null) ? PropertyConverter.importString(comment) : null));
    // A missing TypeId becomes 0, while the comment and both timestamps are set to null when their
    // keys are absent.
    setTypeId(((typeId != null) ? PropertyConverter.importInt(typeId) : 0));
    setCreatedTimestamp(((createdTimestamp != null) ? PropertyConverter.importDate(createdTimestamp) : null));
    setModifiedTimestamp(((modifiedTimestamp != null) ? PropertyConverter.importDate(modifiedTimestamp) : null));
  }
}
