/*
 * Declares the modifiable form of a DB2 schema-level variable. Its owner is a schema and it
 * exposes no child families. Its importProperties default fills every field from a string map by
 * calling each setter once. The setters and the parent and family accessors are left to
 * implementing classes, and importProperties relies on them.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModVariable extends Db2Variable, Db2ModLikeVariable {
  /**
   * The schema is simply the parent, so both return the same object.
   */
  @Override
  default @NotNull Db2ModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull Db2ModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModVariable> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    final List _list = Collections.emptyList();
    return (List<? extends ModFamily<? extends BasicModElement>>)_list;
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setDataType(@NotNull DataType _dataType);

  @Override
  void setReadOnly(boolean _readOnly);

  @Override
  void setDefaultExpression(@Nullable String _defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String objectId_ = _properties.get("ObjectId");
    final String name_ = _properties.get("Name");
    final String nameSurrogate_ = _properties.get("NameSurrogate");
    final String nameScripted_ = _properties.get("NameScripted");
    final String nameQuoted_ = _properties.get("NameQuoted");
    final String comment_ = _properties.get("Comment");
    final String dataType_ = _properties.get("DataType");
    final String readOnly_ = _properties.get("ReadOnly");
    final String defaultExpression_ = _properties.get("DefaultExpression");

    // Long.MIN_VALUE serves as the no-id marker; Db2Module.exportProperties skips exactly this
    // value.
    setObjectId(objectId_ != null ? PropertyConverter.importLong(objectId_) : Long.MIN_VALUE);
    setName(name_ != null ? PropertyConverter.importString(name_) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate_ != null ? PropertyConverter.importBoolean(nameSurrogate_) : false);
    setNameScripted(nameScripted_ != null ? PropertyConverter.importBoolean(nameScripted_) : false);
    setNameQuoted(nameQuoted_ != null ? PropertyConverter.importBoolean(nameQuoted_) : false);
    setComment(comment_ != null ? PropertyConverter.importString(comment_) : null);
    setDataType(dataType_ != null ? PropertyConverter.importDataType(dataType_) : ModelConsts.NO_DATA_TYPE);
    setReadOnly(readOnly_ != null ? PropertyConverter.importBoolean(readOnly_) : false);
    setDefaultExpression(defaultExpression_ != null ? PropertyConverter.importString(defaultExpression_) : null);
  }
}
