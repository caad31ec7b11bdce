/*
 * Defines the editable form of a DB2 module variable, whose parent is always a module and whose
 * schema is found by going one level further up through that module. It owns no child families.
 * Its setters are filled in one pass by importProperties from a string map of named properties,
 * with each key read once and each present value converted through PropertyConverter.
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

public interface Db2ModModuleVariable extends Db2ModuleVariable, Db2ModModuleElement, Db2ModLikeVariable {
  
  @Override
  public @NotNull Db2ModModule getParent();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModModuleVariable> getParentFamily();

  @Override
  default @NotNull Db2ModModule getModule() {
    return getParent();
  }

  @Override
  default @NotNull Db2ModSchema getSchema() {
    return getModule().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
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
  void setPublished(boolean _published);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String ObjectId = _properties.get("ObjectId");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String DataType = _properties.get("DataType");
    String ReadOnly = _properties.get("ReadOnly");
    String DefaultExpression = _properties.get("DefaultExpression");
    String Published = _properties.get("Published");
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    setDataType(DataType != null ? PropertyConverter.importDataType(DataType) : ModelConsts.NO_DATA_TYPE);
    setReadOnly(ReadOnly != null ? PropertyConverter.importBoolean(ReadOnly) : false);
    setDefaultExpression(DefaultExpression != null ? PropertyConverter.importString(DefaultExpression) : null);
    setPublished(Published != null ? PropertyConverter.importBoolean(Published) : false);
  }
}
