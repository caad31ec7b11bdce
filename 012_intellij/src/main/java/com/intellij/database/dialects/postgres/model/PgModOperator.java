/*
 * Declares the editable model node for a Postgres operator that lives inside a schema and carries
 * no child families. Most members narrow inherited signatures to the editable types, and the
 * setters are what importProperties drives. importProperties reads fourteen string properties from
 * a map, converts each present one with PropertyConverter, and passes every result, or a fixed
 * default when a key is absent, to its setter. The schema and the parent are the same object, so
 * an operator's schema always follows its parent.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModOperator extends PgOperator, PgGPlumBaseModOperator {
  /**
   * Delegates to getParent, so the schema cannot drift from the parent that owns this operator.
   */
  @NotNull
  @Override
  default PgModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  PgModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModOperator> getParentFamily();

  /**
   * Operators own no child families, so any walk over children through getFamilies ends at this
   * node.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setOwner(@Nullable String _owner);

  @Override
  void setFaceless(boolean _faceless);

  @Override
  void setStateNumber(long _stateNumber);

  /**
   * The kind is not nullable, so importProperties passes PgOperatorKind.UNKNOWN rather than null
   * when the key is missing.
   */
  @Override
  void setOperatorKind(@NotNull PgOperatorKind _operatorKind);

  @Override
  void setCallRoutineName(@Nullable String _callRoutineName);

  /**
   * The three type setters take non-null values, so a missing type is stored as
   * ModelConsts.NO_DATA_TYPE.
   */
  @Override
  void setLeftType(@NotNull DataType _leftType);

  @Override
  void setRightType(@NotNull DataType _rightType);

  @Override
  void setResultType(@NotNull DataType _resultType);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Map.get returns null both for an absent key and for a key mapped to null, and the code below
    // treats the two cases the same way.
    final String objectIdStr = _properties.get("ObjectId");
    final String nameStr = _properties.get("Name");
    final String nameSurrogateStr = _properties.get("NameSurrogate");
    final String nameScriptedStr = _properties.get("NameScripted");
    final String nameQuotedStr = _properties.get("NameQuoted");
    final String commentStr = _properties.get("Comment");
    final String ownerStr = _properties.get("Owner");
    final String facelessStr = _properties.get("Faceless");
    final String stateNumberStr = _properties.get("StateNumber");
    final String operatorKindStr = _properties.get("OperatorKind");
    final String callRoutineNameStr = _properties.get("CallRoutineName");
    final String leftTypeStr = _properties.get("LeftType");
    final String rightTypeStr = _properties.get("RightType");
    final String resultTypeStr = _properties.get("ResultType");

    // import values, falling back to defaults for missing properties
    setObjectId(objectIdStr != null ? PropertyConverter.importLong(objectIdStr) : Long.MIN_VALUE);
    // Every setter runs whether or not its key is present, so importing replaces all of these
    // properties. For example, a map with only "Name" still resets ObjectId to Long.MIN_VALUE,
    // StateNumber to 0L and Comment to null.
    setName(nameStr != null ? PropertyConverter.importString(nameStr) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateStr != null ? PropertyConverter.importBoolean(nameSurrogateStr) : false);
    setNameScripted(nameScriptedStr != null ? PropertyConverter.importBoolean(nameScriptedStr) : false);
    setNameQuoted(nameQuotedStr != null ? PropertyConverter.importBoolean(nameQuotedStr) : false);
    setComment(commentStr != null ? PropertyConverter.importString(commentStr) : null);
    setOwner(ownerStr != null ? PropertyConverter.importString(ownerStr) : null);
    setFaceless(facelessStr != null ? PropertyConverter.importBoolean(facelessStr) : false);
    setStateNumber(stateNumberStr != null ? PropertyConverter.importLong(stateNumberStr) : 0L);
    // The key name "OperatorKind" must match the key an exporter writes, or the kind silently
    // falls back to UNKNOWN.
    setOperatorKind(operatorKindStr != null ? PropertyConverter.importPgOperatorKind(operatorKindStr) : PgOperatorKind.UNKNOWN);
    setCallRoutineName(callRoutineNameStr != null ? PropertyConverter.importString(callRoutineNameStr) : null);
    // Left, right and result types share the same fallback. A missing "RightType" yields
    // NO_DATA_TYPE, not null.
    setLeftType(leftTypeStr != null ? PropertyConverter.importDataType(leftTypeStr) : ModelConsts.NO_DATA_TYPE);
    setRightType(rightTypeStr != null ? PropertyConverter.importDataType(rightTypeStr) : ModelConsts.NO_DATA_TYPE);
    setResultType(resultTypeStr != null ? PropertyConverter.importDataType(resultTypeStr) : ModelConsts.NO_DATA_TYPE);
  }
}
