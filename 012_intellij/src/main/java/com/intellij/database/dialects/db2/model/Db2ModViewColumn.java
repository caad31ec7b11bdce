/*
 * Declares the modifiable form of a column belonging to a DB2 view. It reaches its schema through
 * its parent view and owns no child families. Its importProperties default sets the column's
 * position, naming flags, comment, data type and nullability from a string map in one pass.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModViewColumn extends Db2ViewColumn, Db2ModLikeColumn, BasicModTableOrViewColumn {
  @Override
  default @NotNull Db2ModView getView() {
    return getParent();
  }

  @Override
  @NotNull Db2ModView getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModViewColumn> getParentFamily();

  @Override
  default @NotNull Db2ModSchema getSchema() {
    return getView().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    final List _list = Collections.emptyList();
    return (List<? extends ModFamily<? extends BasicModElement>>)_list;
  }

  @Override
  void setPosition(short _position);

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setDataType(@NotNull DataType _dataType);

  @Override
  void setNotNull(boolean _notNull);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String position_ = _properties.get("Position");
    final String name_ = _properties.get("Name");
    final String nameSurrogate_ = _properties.get("NameSurrogate");
    final String nameScripted_ = _properties.get("NameScripted");
    final String nameQuoted_ = _properties.get("NameQuoted");
    final String comment_ = _properties.get("Comment");
    final String dataType_ = _properties.get("DataType");
    final String notNull_ = _properties.get("NotNull");

    // Position is held as a short; when the key is absent it becomes 0.
    setPosition(position_ != null ? PropertyConverter.importShort(position_) : 0);
    setName(name_ != null ? PropertyConverter.importString(name_) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_ != null ? PropertyConverter.importBoolean(nameSurrogate_) : false);
    setNameScripted(nameScripted_ != null ? PropertyConverter.importBoolean(nameScripted_) : false);
    setNameQuoted(nameQuoted_ != null ? PropertyConverter.importBoolean(nameQuoted_) : false);
    setComment(comment_ != null ? PropertyConverter.importString(comment_) : null);
    setDataType(dataType_ != null ? PropertyConverter.importDataType(dataType_) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull_ != null ? PropertyConverter.importBoolean(notNull_) : false);
  }
}
