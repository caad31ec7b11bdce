/*
 * Describes a modifiable SQL Server view whose parent is a schema. It owns three child families:
 * columns, indices and triggers. getFamilies returns them together in that order. importProperties
 * fills ten scalar attributes from a string map, converting present values with PropertyConverter
 * and writing defaults for absent ones.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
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

public interface MsModView extends MsView, MsModTableOrView, BasicModView, MsModSourceAware {
  @Override
  @NotNull
  default MsModSchema getSchema() {
    // The parent is the schema itself, so getSchema returns the same object as getParent.
    return getParent();
  }

  @Override
  @NotNull
  MsModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModView> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModViewColumn> getColumns();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends MsModIndex> getIndices();

  /**
   * A view carries a trigger family because a trigger's parent can be a view, as
   * MsModTrigger.getTable returns a table or view.
   */
  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends MsModTrigger> getTriggers();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The result is a fixed-size list backed by the array, in the order columns, indices,
    // triggers. Callers cannot add or remove families through it.
    final List<ModFamily<? extends BasicModElement>> list = Arrays.asList(
      getColumns(),
      getIndices(),
      getTriggers()
    );
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int length);

  @Override
  void setEncrypted(boolean flag);

  @Override
  void setCreatedTimestamp(@Nullable Date timestamp);

  @Override
  void setModifiedTimestamp(@Nullable Date timestamp);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Every value is fetched before any setter runs, and each setter is called even when its key
    // is absent. A partial map therefore resets the missing attributes to their defaults.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String encrypted = _properties.get("Encrypted");
    final String createdTimestamp = _properties.get("CreatedTimestamp");
    final String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    // A missing ObjectId becomes Long.MIN_VALUE, and a missing Name becomes ModelConsts.NO_NAME.
    setObjectId(((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE));
    setName(((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME));
    setNameSurrogate(((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false));
    setNameScripted(((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false));
    setNameQuoted(((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false));
    setComment(((comment != null) ? PropertyConverter.importString(comment) : null));
    // SourceTextLength defaults to 0 and Encrypted to false when absent, so a view imported
    // without these keys reports zero length and not encrypted.
    setSourceTextLength(((sourceTextLength != null) ? PropertyConverter.importInt(sourceTextLength) : 0));
    setEncrypted(((encrypted != null) ? PropertyConverter.importBoolean(encrypted) : false));
    setCreatedTimestamp(((createdTimestamp != null) ? PropertyConverter.importDate(createdTimestamp) : null));
    setModifiedTimestamp(((modifiedTimestamp != null) ? PropertyConverter.importDate(modifiedTimestamp) : null));
  }
}
