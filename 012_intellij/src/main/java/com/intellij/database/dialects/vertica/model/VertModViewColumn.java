/*
 * Defines the editable form of a Vertica view column. It ties the column to its parent view and
 * finds its schema through that view. It reports no child families and rebuilds its state from a
 * flat map of string properties.
 */
package com.intellij.database.dialects.vertica.model;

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

public interface VertModViewColumn extends VertViewColumn, VertModLikeColumn, BasicModTableOrViewColumn {
  @Override
  @NotNull
  default VertModView getView() {
    // The view is simply the parent, so both getters always return the same object; the not-null
    // promise rests on the getParent contract.
    return getParent();
  }

  @Override
  @NotNull
  VertModView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends VertModViewColumn> getParentFamily();

  @Override
  @NotNull
  default VertModSchema getSchema() {
    // A view column holds no schema of its own; it borrows the one from its view, so a reparented
    // column follows its new view's schema.
    return getView().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // View columns own no child families, so nothing below a column is walked or imported.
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
    // Every missing key falls back to a default rather than keeping the old value: a map holding
    // only Name resets position to 0, the three name flags to false, the comment to null and the
    // data type to NO_DATA_TYPE.
    String Position = _properties.get("Position");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String DataType = _properties.get("DataType");
    setPosition(Position != null ? PropertyConverter.importShort(Position) : (short)0);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    // Comment is the one property whose absence means null rather than a shared constant.
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setDataType(DataType != null ? PropertyConverter.importDataType(DataType) : ModelConsts.NO_DATA_TYPE);
  }
}
