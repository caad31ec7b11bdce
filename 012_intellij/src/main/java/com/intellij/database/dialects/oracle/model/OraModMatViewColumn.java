/*
 * Declares the editable column element owned by an OraModMatView and held in that view's
 * positioning, naming family. getMatView returns the parent and getSchema is read through it, so a
 * column has no schema link of its own, and it owns no child families. importProperties reads
 * eight keys from a string map, converts each present value through PropertyConverter and calls
 * the matching setter, using a default when a key is missing.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModMatViewColumn extends OraMatViewColumn, OraModLikeColumn, BasicModTableOrViewColumn {

  @Override
  default @NotNull OraModMatView getMatView() {
    return getParent();
  }

  @Override
  @NotNull OraModMatView getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends OraModMatViewColumn> getParentFamily();

  /**
   * The schema comes from the owning view, which in turn takes it from its own parent.
   */
  @Override
  default @NotNull OraModSchema getSchema() {
    return getMatView().getSchema();
  }

  /**
   * Columns are leaves of the model tree, so this list is always empty and immutable.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String value);

  @Override
  void setDataType(@NotNull DataType value);

  @Override
  void setNotNull(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Each raw value stays null when its key is absent or mapped to null, and that selects the
    // default.
    String position_raw = null;
    String name_raw = null;
    String nameSurrogate_raw = null;
    String nameScripted_raw = null;
    String nameQuoted_raw = null;
    String comment_raw = null;
    String dataType_raw = null;
    String notNull_raw = null;

    position_raw = _properties.get("Position");
    name_raw = _properties.get("Name");
    nameSurrogate_raw = _properties.get("NameSurrogate");
    nameScripted_raw = _properties.get("NameScripted");
    nameQuoted_raw = _properties.get("NameQuoted");
    comment_raw = _properties.get("Comment");
    dataType_raw = _properties.get("DataType");
    notNull_raw = _properties.get("NotNull");

    // Position is parsed as a short and defaults to 0; the conditional stays of type short because
    // the constant 0 fits in short's range.
    setPosition(position_raw != null ? PropertyConverter.importShort(position_raw) : 0);
    setName(name_raw != null ? PropertyConverter.importString(name_raw) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_raw != null ? PropertyConverter.importBoolean(nameSurrogate_raw) : false);
    setNameScripted(nameScripted_raw != null ? PropertyConverter.importBoolean(nameScripted_raw) : false);
    setNameQuoted(nameQuoted_raw != null ? PropertyConverter.importBoolean(nameQuoted_raw) : false);
    setComment(comment_raw != null ? PropertyConverter.importString(comment_raw) : null);
    // A missing DataType becomes ModelConsts.NO_DATA_TYPE, which keeps the @NotNull contract of
    // setDataType.
    setDataType(dataType_raw != null ? PropertyConverter.importDataType(dataType_raw) : ModelConsts.NO_DATA_TYPE);
    // NotNull is false when absent, so an imported column is treated as nullable unless the map
    // says otherwise.
    setNotNull(notNull_raw != null ? PropertyConverter.importBoolean(notNull_raw) : false);
  }
}
