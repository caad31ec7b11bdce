/*
 * Defines the editable model of a column of a PostgreSQL foreign table. The column reaches its
 * schema through its parent foreign table and has no child families of its own. Besides the usual
 * column setters it carries a list of options. importProperties sets every listed property from a
 * string map and uses a default for each key that is absent.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModForeignTableColumn extends PgForeignTableColumn, PgModTableColumn {

  /**
   * This is an alias for getParent, which is narrowed to the editable foreign table so callers
   * need no cast.
   */
  @Override
  default @NotNull PgModForeignTable getForeignTable() {
    return getParent();
  }

  @Override
  @NotNull PgModForeignTable getParent();

  /**
   * The owning family orders columns by position, which matches the Position property set on
   * import.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends PgModForeignTableColumn> getParentFamily();


  /**
   * The schema is reached in two hops, from the column to its foreign table and then to that
   * table's parent schema.
   */
  @Override
  default @NotNull PgModSchema getSchema() {
    return getForeignTable().getSchema();
  }

  /**
   * A column owns no child elements, so it adds no families to a tree walk.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }


  @Override void setPosition(short value);
  @Override void setComment(@Nullable String value);
  @Override void setDataType(@NotNull DataType value);
  @Override void setNotNull(boolean value);
  @Override void setStateNumber(long value);
  @Override void setInherited(boolean value);
  @Override void setDefaultExpression(@Nullable String value);
  @Override void setTypeId(long value);
  void setOptions(@NotNull List<String> value);
  /**
   * Arrays.asList wraps the varargs array without copying it.
   */
  default void setOptions(String...values) {
    setOptions(Arrays.asList(values));
  }

  /**
   * This follows the same pattern as the foreign table: all reads come first, then one setter call
   * per property, so absent keys reset values. The defaults are position 0, NO_NAME, NO_DATA_TYPE,
   * false for flags, 0 for StateNumber and TypeId, null for the comment and default expression,
   * and no options. For example, {Name=c, Position=3} gives column c at position 3 with data type
   * NO_DATA_TYPE.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String notNull = _properties.get("NotNull");
    String stateNumber = _properties.get("StateNumber");
    String inherited = _properties.get("Inherited");
    String defaultExpression = _properties.get("DefaultExpression");
    String typeId = _properties.get("TypeId");
    String options = _properties.get("Options");
    // Position is parsed as a short to match setPosition(short).
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setDataType is @NotNull, so a missing key falls back to ModelConsts.NO_DATA_TYPE instead of
    // null.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
    setInherited(inherited != null ? PropertyConverter.importBoolean(inherited) : false);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    setTypeId(typeId != null ? PropertyConverter.importLong(typeId) : 0);
    setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
  }
}
