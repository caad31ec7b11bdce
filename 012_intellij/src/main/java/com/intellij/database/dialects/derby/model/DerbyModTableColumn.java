/*
 * Defines the editable form of a Derby table column, an element whose parent is a Derby table and
 * which has no children of its own. The table and schema accessors are derived from getParent, so
 * a column's schema is always its table's schema. The setters declared here are the targets of
 * importProperties, which reads every supported key from a string map and applies a default for
 * each missing one. Position, data type, nullability, sequence identity and default expression are
 * the column-specific properties on top of the shared naming flags and comment.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyModTableColumn extends DerbyTableColumn, DerbyModLikeColumn, BasicModTableColumn {
  //region ------------------------Navigation-----------------------------------------------------------------------------
  /**
   * Returns table for current element.
   */
  @NotNull
  @Override
  default DerbyModTable getTable() {
    // The table is the parent itself, so getTable and getParent never disagree.
    return getParent();
  }

  /**
   * Returns schema for current element.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    // The schema takes two hops, column to table and then table to schema, through
    // DerbyModTable.getSchema, which returns the table's parent.
    return getTable().getSchema();
  }
  //endregion --------------------Navigation-----------------------------------------------------------------------------

  //region ------------------------Platform named elements----------------------------------------------------------------
  /**
   * Returns parent table for current element.
   */
  @NotNull
  @Override
  DerbyModTable getParent();

  /**
   * This is the same positioning naming family type that DerbyModTable.getColumns returns, so a
   * column sits in an ordered family of its siblings.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends DerbyModTableColumn> getParentFamily();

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
   * Nullable, so a column without a sequence identity is stored as null rather than as a
   * placeholder value.
   */
  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Returns complete descendants list; a column has none.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Collections.emptyList is immutable, so callers must not try to add families to a column.
    return Collections.emptyList();
  }
  //endregion --------------------Platform named elements----------------------------------------------------------------

  //region ------------------------Utils----------------------------------------------------------------------------------
  /**
   * Imports element properties from a map keyed by property name; absent keys fall back to defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Ten keys, one for each setter called below; a key that is not listed here is ignored even if
    // the map contains it.
    class PropertyKey {
      private static final String POSITION = "Position";
      private static final String NAME = "Name";
      private static final String NAME_SURROGATE = "NameSurrogate";
      private static final String NAME_SCRIPTED = "NameScripted";
      private static final String NAME_QUOTED = "NameQuoted";
      private static final String COMMENT = "Comment";
      private static final String DATA_TYPE = "DataType";
      private static final String NOT_NULL = "NotNull";
      private static final String SEQUENCE_IDENTITY = "SequenceIdentity";
      private static final String DEFAULT_EXPRESSION = "DefaultExpression";
    }
    String position = _properties.get(PropertyKey.POSITION);
    String name = _properties.get(PropertyKey.NAME);
    String nameSurrogate = _properties.get(PropertyKey.NAME_SURROGATE);
    String nameScripted = _properties.get(PropertyKey.NAME_SCRIPTED);
    String nameQuoted = _properties.get(PropertyKey.NAME_QUOTED);
    String comment = _properties.get(PropertyKey.COMMENT);
    String dataType = _properties.get(PropertyKey.DATA_TYPE);
    String notNull = _properties.get(PropertyKey.NOT_NULL);
    String sequenceIdentity = _properties.get(PropertyKey.SEQUENCE_IDENTITY);
    String defaultExpression = _properties.get(PropertyKey.DEFAULT_EXPRESSION);

    // A missing position becomes 0; a present one is parsed to short by importShort before
    // setPosition receives it.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null && PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted != null && PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted != null && PropertyConverter.importBoolean(nameQuoted));
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setDataType rejects null, so a missing data type is replaced by ModelConsts.NO_DATA_TYPE
    // instead of being passed through as null.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null && PropertyConverter.importBoolean(notNull));
    // Unlike the data type, both the sequence identity and the default expression on the next line
    // fall back to null, which their setters accept.
    setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
  //endregion --------------------Utils----------------------------------------------------------------------------------
}
