/*
 * Defines the editable model of a column of a materialized view, held in a positioning family
 * under that view. Schema lookup goes from the column to the view and then to the view's schema.
 * The column has no child families. importProperties applies the position, name fields, comment
 * and data type from a string map.
 */
package com.intellij.database.dialects.cassandra.model;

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

public interface CassModMatViewColumn extends CassMatViewColumn, CassModLikeColumn, BasicModTableOrViewColumn {
  @Override
  default @NotNull CassModMatView getMatView() {
    // The view is the parent itself, so getMatView and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull
  CassModMatView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModMatViewColumn> getParentFamily();

  @Override
  default @NotNull CassModSchema getSchema() {
    // Two hops: getMatView returns the parent view, and that view's getSchema returns its own
    // parent.
    return getMatView().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A column owns no child families, so tree walks end at it.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Lookups run before any setter; absent keys read as null and are replaced below.
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");

    // Position is parsed as a short and defaults to 0 when absent.
    setPosition(position != null ? PropertyConverter.importShort(position) : (short) 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing DataType becomes ModelConsts.NO_DATA_TYPE rather than null, which matches the
    // @NotNull contract of setDataType.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
