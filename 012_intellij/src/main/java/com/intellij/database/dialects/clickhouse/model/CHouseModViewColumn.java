/*
 * Mutable model object for a column of a view: it finds its view and schema by walking up through
 * its parents, has no child families, and loads eight properties from a map of strings. getSchema
 * goes through getView, which returns getParent, so a column's schema is always the schema of its
 * view. importProperties sets every property, uses a default for any missing key, and reports a
 * null map as code 3 before any setter is called.
 */
package com.intellij.database.dialects.clickhouse.model;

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

public interface CHouseModViewColumn extends CHouseViewColumn, CHouseModLikeColumn, BasicModTableOrViewColumn {
  @Override
  @NotNull
  default CHouseModView getView() {
    // Code 0 reports a null parent from getView.
    @NotNull CHouseModView _result = getParent();
    if (_result == null) {
      $$$reportNull$$$0(0);
    }
    return _result;
  }

  @Override
  @NotNull
  CHouseModView getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CHouseModViewColumn> getParentFamily();

  @Override
  @NotNull
  default CHouseModSchema getSchema() {
    // Two hops, from column to view and from view to schema; code 1 fires if the chain ends in
    // null.
    @NotNull CHouseModSchema _result = getView().getSchema();
    if (_result == null) {
      $$$reportNull$$$0(1);
    }
    return _result;
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are leaves, so the family list is empty and a walk down the tree stops here.
    @NotNull List<? extends ModFamily<? extends BasicModElement>> _result = Collections.emptyList();
    if (_result == null) {
      $$$reportNull$$$0(2);
    }
    return _result;
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    if (_properties == null) {
      $$$reportNull$$$0(3);
    }
    final String positionProperty = _properties.get("Position");
    final String nameProperty = _properties.get("Name");
    final String nameSurrogateProperty = _properties.get("NameSurrogate");
    final String nameScriptedProperty = _properties.get("NameScripted");
    final String nameQuotedProperty = _properties.get("NameQuoted");
    final String commentProperty = _properties.get("Comment");
    final String dataTypeProperty = _properties.get("DataType");
    final String defaultExpressionProperty = _properties.get("DefaultExpression");
    // Position is parsed as a short, and a missing key gives 0. So importing without Position
    // moves the column to position 0 rather than keeping its old position.
    setPosition(positionProperty != null ? PropertyConverter.importShort(positionProperty) : 0);
    // A missing Name falls back to ModelConsts.NO_NAME, so the name is never null after import.
    setName(nameProperty != null ? PropertyConverter.importString(nameProperty) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProperty != null ? PropertyConverter.importBoolean(nameSurrogateProperty) : false);
    setNameScripted(nameScriptedProperty != null ? PropertyConverter.importBoolean(nameScriptedProperty) : false);
    setNameQuoted(nameQuotedProperty != null ? PropertyConverter.importBoolean(nameQuotedProperty) : false);
    setComment(commentProperty != null ? PropertyConverter.importString(commentProperty) : null);
    // A missing DataType falls back to ModelConsts.NO_DATA_TYPE, which keeps the @NotNull contract
    // of setDataType.
    setDataType(dataTypeProperty != null ? PropertyConverter.importDataType(dataTypeProperty) : ModelConsts.NO_DATA_TYPE);
    // The default expression may be null, so a missing key clears it.
    setDefaultExpression(defaultExpressionProperty != null ? PropertyConverter.importString(defaultExpressionProperty) : null);
  }

  /**
   * Turns code i into an exception. Codes 0 (getView), 1 (getSchema) and 2 (getFamilies) are null
   * return values: two format arguments, IllegalStateException. Code 3 is a null _properties
   * argument to importProperties: three format arguments, IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int i) {
    String message;
    switch (i) {
      default:
        message = "@NotNull method %s.%s must not return null";
        break;
      case 3:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] _holder;
    switch (i) {
      case 3:
        _holder = new Object[3];
        break;
      default:
        _holder = new Object[2];
        break;
    }
    int _index = 0;
    switch (i) {
      default:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseModViewColumn";
        break;
      case 3:
        _holder[_index] = "_properties";
        break;
    }
    _index++;
    // The second slot holds the method name, except for code 3, where the first slot already took
    // the parameter name and this slot takes the interface path.
    switch (i) {
      case 1:
        _holder[_index] = "getSchema";
        break;
      case 2:
        _holder[_index] = "getFamilies";
        break;
      case 3:
        _holder[_index] = "com/intellij/database/dialects/clickhouse/model/CHouseModViewColumn";
        break;
      default:
        _holder[_index] = "getView";
        break;
    }
    _index++;
    switch (i) {
      case 3:
        _holder[_index] = "importProperties";
        break;
    }
    final Object[] _arguments = _holder;
    // For example, code 1 gives "@NotNull method
    // com/intellij/database/dialects/clickhouse/model/CHouseModViewColumn.getSchema must not
    // return null".
    final String _formatted = String.format(message, _arguments);
    final Object _exception;
    switch (i) {
      default:
        _exception = new IllegalStateException(_formatted);
        break;
      case 3:
        _exception = new IllegalArgumentException(_formatted);
        break;
    }
    throw (RuntimeException)_exception;
  }
}
