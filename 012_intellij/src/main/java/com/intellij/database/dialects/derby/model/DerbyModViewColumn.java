/*
 * Defines the editable form of a Derby view column, an element whose parent is a Derby view and
 * which has no child families. getView returns the parent and getSchema goes through that view, so
 * the column's schema always matches its view's. importProperties applies position, naming flags,
 * comment, data type and nullability from a string map. It covers fewer properties than
 * DerbyModTableColumn, with no sequence identity and no default expression.
 */
package com.intellij.database.dialects.derby.model;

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

public interface DerbyModViewColumn extends DerbyViewColumn, DerbyModLikeColumn, BasicModTableOrViewColumn {
  //region ------------------------Navigation-----------------------------------------------------------------------------
  /**
   * Returns view for current element.
   */
  @NotNull
  @Override
  default DerbyModView getView() {
    // The view is the parent itself.
    return getParent();
  }

  /**
   * Returns schema for current element.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    // The schema takes two hops, from column to view and then from view to its parent schema
    // through DerbyModView.getSchema.
    return getView().getSchema();
  }
  //endregion --------------------Navigation-----------------------------------------------------------------------------

  //region ------------------------Platform named elements----------------------------------------------------------------
  /**
   * Returns parent view for current element.
   */
  @NotNull
  @Override
  DerbyModView getParent();

  /**
   * This is the positioning naming family that DerbyModView.getColumns returns, so the columns
   * stay ordered by position.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends DerbyModViewColumn> getParentFamily();

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  /**
   * null dataType not allowed.
   */
  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  /**
   * Returns complete descendants list; a column has none.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An immutable empty list, because a view column owns no children.
    return Collections.emptyList();
  }
  //endregion --------------------Platform named elements----------------------------------------------------------------

  //region ------------------------Utils----------------------------------------------------------------------------------
  /**
   * Imports element properties from a map keyed by property name; absent keys fall back to defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Eight keys; no keys for sequence identity or default expression are read, since this
    // interface declares no setters for them.
    class PropertyKey {
      private static final String POSITION = "Position";
      private static final String NAME = "Name";
      private static final String NAME_SURROGATE = "NameSurrogate";
      private static final String NAME_SCRIPTED = "NameScripted";
      private static final String NAME_QUOTED = "NameQuoted";
      private static final String COMMENT = "Comment";
      private static final String DATA_TYPE = "DataType";
      private static final String NOT_NULL = "NotNull";
    }
    String position = _properties.get(PropertyKey.POSITION);
    String name = _properties.get(PropertyKey.NAME);
    String nameSurrogate = _properties.get(PropertyKey.NAME_SURROGATE);
    String nameScripted = _properties.get(PropertyKey.NAME_SCRIPTED);
    String nameQuoted = _properties.get(PropertyKey.NAME_QUOTED);
    String comment = _properties.get(PropertyKey.COMMENT);
    String dataType = _properties.get(PropertyKey.DATA_TYPE);
    String notNull = _properties.get(PropertyKey.NOT_NULL);

    // A missing position becomes 0; a present one is parsed to short by importShort.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null && PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted != null && PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted != null && PropertyConverter.importBoolean(nameQuoted));
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setDataType rejects null, so a missing data type is replaced by ModelConsts.NO_DATA_TYPE.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    // A missing key gives false, so a column imported without "NotNull" ends up nullable.
    setNotNull(notNull != null && PropertyConverter.importBoolean(notNull));
  }
  //endregion --------------------Utils----------------------------------------------------------------------------------
}
