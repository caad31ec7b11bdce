/*
 * Defines the mutable model of a table column: parent and family accessors narrowed to mutable
 * types, setters for each column property, and importProperties, which fills the column from a
 * string map. getTable returns getParent, and getSchema goes one level further through
 * getTable().getSchema(), so a column reaches its schema only through its table. A column owns no
 * child families. A null where @NotNull is promised ends in $$$reportNull$$$0, which always
 * throws.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModTableColumn;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModDistTableColumn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the read-only column contract with the base mutable column and distribution-column
 * contracts.
 */
@SuppressWarnings("unused")
public interface RsModTableColumn extends RsTableColumn, PgBaseModTableColumn, BasicModDistTableColumn {
  /**
   * The table is the direct parent; a null parent throws IllegalStateException naming getTable.
   */
  @Override
  @NotNull
  default RsModTable getTable() {
    RsModTable item = getParent();
    if (item == null) {
      $$$reportNull$$$0(0);
    }
    return item;
  }

  @Override
  @NotNull
  RsModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends RsModTableColumn> getParentFamily();

  /**
   * No schema is stored on the column, so the result follows the table's current parent on every
   * call. A missing parent fails first inside getTable with index 0, before this method's own
   * check.
   */
  @Override
  @NotNull
  default RsModSchema getSchema() {
    RsModSchema item = getTable().getSchema();
    if (item == null) {
      $$$reportNull$$$0(1);
    }
    return item;
  }

  /**
   * A column has no child elements, so this returns the shared immutable empty list.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
    if (list == null) {
      $$$reportNull$$$0(2);
    }
    return list;
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Nullable: importProperties passes null when Encoding is absent.
   */
  void setEncoding(@Nullable String encoding);

  @Override
  void setDistKey(boolean distKey);

  /**
   * importProperties passes 0 when SortKeyOrder is absent.
   */
  void setSortKeyOrder(int sortKeyOrder);

  /**
   * All thirteen keys are read first and then applied one setter each; an absent key resets its
   * property to a default. Example: a map with Position=3 and NotNull=true gives position 3 and
   * notNull true, name NO_NAME, data type NO_DATA_TYPE, comment, default expression and encoding
   * null, StateNumber 0, DistKey false and SortKeyOrder 0.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    if (_properties == null) {
      $$$reportNull$$$0(3);
    }
    String positionProperty = _properties.get("Position");
    String nameProperty = _properties.get("Name");
    String nameSurrogateProperty = _properties.get("NameSurrogate");
    String nameScriptedProperty = _properties.get("NameScripted");
    String nameQuotedProperty = _properties.get("NameQuoted");
    String commentProperty = _properties.get("Comment");
    String dataTypeProperty = _properties.get("DataType");
    String notNullProperty = _properties.get("NotNull");
    String stateNumberProperty = _properties.get("StateNumber");
    String defaultExpressionProperty = _properties.get("DefaultExpression");
    String encodingProperty = _properties.get("Encoding");
    String distKeyProperty = _properties.get("DistKey");
    String sortKeyOrderProperty = _properties.get("SortKeyOrder");
    // The conditional has type short because the literal 0 is an int constant that fits in short,
    // so it matches setPosition(short) without a cast.
    setPosition(positionProperty != null ? PropertyConverter.importShort(positionProperty) : 0);
    setName(nameProperty != null ? PropertyConverter.importString(nameProperty) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProperty != null ? PropertyConverter.importBoolean(nameSurrogateProperty) : false);
    setNameScripted(nameScriptedProperty != null ? PropertyConverter.importBoolean(nameScriptedProperty) : false);
    setNameQuoted(nameQuotedProperty != null ? PropertyConverter.importBoolean(nameQuotedProperty) : false);
    setComment(commentProperty != null ? PropertyConverter.importString(commentProperty) : null);
    // ModelConsts.NO_DATA_TYPE is used because setDataType is @NotNull and cannot take null for a
    // missing DataType.
    setDataType(dataTypeProperty != null ? PropertyConverter.importDataType(dataTypeProperty) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNullProperty != null ? PropertyConverter.importBoolean(notNullProperty) : false);
    setStateNumber(stateNumberProperty != null ? PropertyConverter.importLong(stateNumberProperty) : 0L);
    setDefaultExpression(defaultExpressionProperty != null ? PropertyConverter.importString(defaultExpressionProperty) : null);
    setEncoding(encodingProperty != null ? PropertyConverter.importString(encodingProperty) : null);
    setDistKey(distKeyProperty != null ? PropertyConverter.importBoolean(distKeyProperty) : false);
    setSortKeyOrder(sortKeyOrderProperty != null ? PropertyConverter.importInt(sortKeyOrderProperty) : 0);
  }

  /**
   * Indexes 0 to 2 are null returns from getTable, getSchema and getFamilies and throw
   * IllegalStateException with class and method. Index 3 is a null _properties argument and throws
   * IllegalArgumentException with the parameter, class and method.
   */
  private static void $$$reportNull$$$0(int index) {
    String message;
    switch (index) {
      default:
        message = "@NotNull method %s.%s must not return null";
        break;
      case 3:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] args;
    switch (index) {
      default:
        args = new Object[2];
        break;
      case 3:
        args = new Object[3];
        break;
    }
    switch (index) {
      default:
        args[0] = "com/intellij/database/dialects/redshift/model/RsModTableColumn";
        break;
      case 3:
        args[0] = "_properties";
        break;
    }
    // Index 0 falls to default, which is why getTable has no case of its own.
    switch (index) {
      default:
        args[1] = "getTable";
        break;
      case 1:
        args[1] = "getSchema";
        break;
      case 2:
        args[1] = "getFamilies";
        break;
      case 3:
        args[1] = "com/intellij/database/dialects/redshift/model/RsModTableColumn";
        break;
    }
    switch (index) {
      case 3:
        args[2] = "importProperties";
        break;
    }
    String format = String.format(message, args);
    switch (index) {
      default:
        throw new IllegalStateException(format);
      case 3:
        throw new IllegalArgumentException(format);
    }
  }
}
