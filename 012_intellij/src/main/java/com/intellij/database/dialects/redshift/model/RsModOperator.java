package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsOperator.
 */
public interface RsModOperator extends RsOperator, PgBaseModOperator, BasicModNamedElement, BasicModIdentifiedElement, BasicModMajorObject {
  @Override
  @NotNull RsModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModOperator> getParentFamily();

  @Override
  default @NotNull RsModSchema getSchema() {
    return getParent();
  }

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  void setCallRoutineName(@Nullable String callRoutineName);

  void setComment(@Nullable String comment);

  void setLeftType(@NotNull DataType leftType);

  void setObjectId(long objectId);

  void setOperatorKind(@NotNull PgOperatorKind operatorKind);

  void setResultType(@NotNull DataType resultType);

  void setRightType(@NotNull DataType rightType);

  void setStateNumber(long stateNumber);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _callRoutineName = properties.get("CallRoutineName");
    String _comment = properties.get("Comment");
    String _leftType = properties.get("LeftType");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _operatorKind = properties.get("OperatorKind");
    String _resultType = properties.get("ResultType");
    String _rightType = properties.get("RightType");
    String _stateNumber = properties.get("StateNumber");
    setCallRoutineName(_callRoutineName != null ? PropertyConverter.importString(_callRoutineName) : null);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setLeftType(_leftType != null ? PropertyConverter.importDataType(_leftType) : ModelConsts.NO_DATA_TYPE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOperatorKind(_operatorKind != null ? PropertyConverter.importPgOperatorKind(_operatorKind) : PgOperatorKind.UNKNOWN);
    setResultType(_resultType != null ? PropertyConverter.importDataType(_resultType) : ModelConsts.NO_DATA_TYPE);
    setRightType(_rightType != null ? PropertyConverter.importDataType(_rightType) : ModelConsts.NO_DATA_TYPE);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
  }
}
