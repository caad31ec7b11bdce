/*
 * Editable Sybase ASE routine argument. It narrows its parent to a modifiable routine, exposes no
 * child families, and declares setters for position, comment, direction, data type and default
 * expression. importProperties rebuilds the argument's state from a map of serialized string
 * properties. Each present value is converted with PropertyConverter, and each absent entry is
 * reset to a fixed default.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModArgument extends AseArgument, BasicModArgument, BasicModArrangedElement, BasicModNamedElement {
  /* ============================== Relations ============================== */

    @NotNull
  @Override
    default AseModRoutine getRoutine() {
      // The routine is the parent itself; both getters are annotated non-null, so no null check is
      // done here.
      @NotNull final AseModRoutine _parent = getParent();

      return _parent;
    }

    @NotNull
  @Override
    AseModRoutine getParent();

  @NotNull
  @Override
    ModPositioningNamingFamily<? extends AseModArgument> getParentFamily();

  /* ============================== Families ============================== */

    @NotNull
  @Override
    default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // Arguments have no child families.
      @NotNull final List<? extends ModFamily<? extends BasicModElement>> _result = Collections.
          <ModFamily<? extends BasicModElement>>emptyList();

      return _result;
    }

  /* ============================== Properties ============================== */

  @Override
    void setPosition(final short _position);

  @Override
    void setComment(@Nullable final String _comment);

  @Override
    void setArgumentDirection(@NotNull final DasArgument.Direction _argumentDirection);

  @Override
    void setDataType(@NotNull final DataType _dataType);

  @Override
    void setDefaultExpression(@Nullable final String _defaultExpression);

  /* ============================== Properties Import Export ============================== */

    @SuppressWarnings({"AssignmentToCatchBlockParameter", "UnusedAssignment", "VariableNotUsedInsideIf"})
  @Override
    default void importProperties(@NotNull final Map<String, String> _properties) {
      // All values are read before any setter runs; a key missing from the map yields null, which
      // selects the default below.
      String _position = _properties.get("Position");
      String _name = _properties.get("Name");
      String _nameSurrogate = _properties.get("NameSurrogate");
      String _nameScripted = _properties.get("NameScripted");
      String _nameQuoted = _properties.get("NameQuoted");
      String _comment = _properties.get("Comment");
      String _argumentDirection = _properties.get("ArgumentDirection");
      String _dataType = _properties.get("DataType");
      String _defaultExpression = _properties.get("DefaultExpression");

      // Every setter runs whether or not its key was present, so import overwrites the whole state
      // instead of merging into it. Example: a map holding only Name="p1" sets that name and
      // resets position to 0, the flags to false, comment and default expression to null,
      // direction to IN and data type to NO_DATA_TYPE.
      setPosition(_position != null ? PropertyConverter.importShort(_position) : 0);
      setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
      setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
      setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
      setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
      setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
      // A missing direction falls back to IN, and a missing data type falls back to the
      // NO_DATA_TYPE constant, because both setters take non-null values.
      setArgumentDirection(_argumentDirection != null ? PropertyConverter.importDasArgumentDirection(_argumentDirection) : DasArgument.Direction.IN);
      setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
      setDefaultExpression(_defaultExpression != null ? PropertyConverter.importString(_defaultExpression) : null);
    }

}
