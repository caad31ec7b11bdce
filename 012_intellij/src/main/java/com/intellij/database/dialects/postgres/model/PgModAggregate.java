package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModAggregate;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable PgAggregate.
 */
public interface PgModAggregate extends PgAggregate, PgGPlumBaseModAggregate, BasicModNamedElement, BasicModIdentifiedElement, BasicModMajorObject {
  @Override
  @NotNull PgModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends PgModAggregate> getParentFamily();

  @Override
  default @NotNull PgModSchema getSchema() {
    return getParent();
  }

  @Override
  default @NotNull PgModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends PgModAggregateArgument> getArguments();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setAggregateKind(@NotNull PgAggregateKind aggregateKind);

  void setCombine(@Nullable String combine);

  void setCombineId(long combineId);

  void setComment(@Nullable String comment);

  void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind);

  void setDeserialization(@Nullable String deserialization);

  void setDeserializationId(long deserializationId);

  void setDirectArgs(int directArgs);

  void setFaceless(boolean faceless);

  void setFinal(@Nullable String _final);

  void setFinalExtra(boolean finalExtra);

  void setFinalId(long finalId);

  void setInitialValue(@Nullable String initialValue);

  void setInverseTransition(@Nullable String inverseTransition);

  void setInverseTransitionId(long inverseTransitionId);

  void setMovingFinal(@Nullable String movingFinal);

  void setMovingFinalExtra(boolean movingFinalExtra);

  void setMovingFinalId(long movingFinalId);

  void setMovingInitialValue(@Nullable String movingInitialValue);

  void setMovingStateSize(long movingStateSize);

  void setMovingStateType(@NotNull DataType movingStateType);

  void setMovingTransition(@Nullable String movingTransition);

  void setMovingTransitionId(long movingTransitionId);

  void setObjectId(long objectId);

  void setOwner(@Nullable String owner);

  void setSerialization(@Nullable String serialization);

  void setSerializationId(long serializationId);

  void setSortOperator(@Nullable String sortOperator);

  void setSortOperatorId(long sortOperatorId);

  void setStateNumber(long stateNumber);

  void setStateSize(long stateSize);

  void setTransition(@Nullable String transition);

  void setTransitionDataType(@NotNull DataType transitionDataType);

  void setTransitionId(long transitionId);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _aggregateKind = properties.get("AggregateKind");
    String _combine = properties.get("Combine");
    String _combineId = properties.get("CombineId");
    String _comment = properties.get("Comment");
    String _concurrencyKind = properties.get("ConcurrencyKind");
    String _deserialization = properties.get("Deserialization");
    String _deserializationId = properties.get("DeserializationId");
    String _directArgs = properties.get("DirectArgs");
    String _faceless = properties.get("Faceless");
    String _final = properties.get("Final");
    String _finalExtra = properties.get("FinalExtra");
    String _finalId = properties.get("FinalId");
    String _initialValue = properties.get("InitialValue");
    String _inverseTransition = properties.get("InverseTransition");
    String _inverseTransitionId = properties.get("InverseTransitionId");
    String _movingFinal = properties.get("MovingFinal");
    String _movingFinalExtra = properties.get("MovingFinalExtra");
    String _movingFinalId = properties.get("MovingFinalId");
    String _movingInitialValue = properties.get("MovingInitialValue");
    String _movingStateSize = properties.get("MovingStateSize");
    String _movingStateType = properties.get("MovingStateType");
    String _movingTransition = properties.get("MovingTransition");
    String _movingTransitionId = properties.get("MovingTransitionId");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _owner = properties.get("Owner");
    String _serialization = properties.get("Serialization");
    String _serializationId = properties.get("SerializationId");
    String _sortOperator = properties.get("SortOperator");
    String _sortOperatorId = properties.get("SortOperatorId");
    String _stateNumber = properties.get("StateNumber");
    String _stateSize = properties.get("StateSize");
    String _transition = properties.get("Transition");
    String _transitionDataType = properties.get("TransitionDataType");
    String _transitionId = properties.get("TransitionId");
    setAggregateKind(_aggregateKind != null ? PropertyConverter.importPgAggregateKind(_aggregateKind) : PgAggregateKind.NORMAL);
    setCombine(_combine != null ? PropertyConverter.importString(_combine) : null);
    setCombineId(_combineId != null ? PropertyConverter.importLong(_combineId) : 0L);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setConcurrencyKind(_concurrencyKind != null ? PropertyConverter.importPgRoutineConcurrencyKind(_concurrencyKind) : PgRoutineConcurrencyKind.UNSAFE);
    setDeserialization(_deserialization != null ? PropertyConverter.importString(_deserialization) : null);
    setDeserializationId(_deserializationId != null ? PropertyConverter.importLong(_deserializationId) : 0L);
    setDirectArgs(_directArgs != null ? PropertyConverter.importInt(_directArgs) : 0);
    setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
    setFinal(_final != null ? PropertyConverter.importString(_final) : null);
    setFinalExtra(_finalExtra != null ? PropertyConverter.importBoolean(_finalExtra) : false);
    setFinalId(_finalId != null ? PropertyConverter.importLong(_finalId) : 0L);
    setInitialValue(_initialValue != null ? PropertyConverter.importString(_initialValue) : null);
    setInverseTransition(_inverseTransition != null ? PropertyConverter.importString(_inverseTransition) : null);
    setInverseTransitionId(_inverseTransitionId != null ? PropertyConverter.importLong(_inverseTransitionId) : 0L);
    setMovingFinal(_movingFinal != null ? PropertyConverter.importString(_movingFinal) : null);
    setMovingFinalExtra(_movingFinalExtra != null ? PropertyConverter.importBoolean(_movingFinalExtra) : false);
    setMovingFinalId(_movingFinalId != null ? PropertyConverter.importLong(_movingFinalId) : 0L);
    setMovingInitialValue(_movingInitialValue != null ? PropertyConverter.importString(_movingInitialValue) : null);
    setMovingStateSize(_movingStateSize != null ? PropertyConverter.importLong(_movingStateSize) : 0L);
    setMovingStateType(_movingStateType != null ? PropertyConverter.importDataType(_movingStateType) : ModelConsts.NO_DATA_TYPE);
    setMovingTransition(_movingTransition != null ? PropertyConverter.importString(_movingTransition) : null);
    setMovingTransitionId(_movingTransitionId != null ? PropertyConverter.importLong(_movingTransitionId) : 0L);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : -9223372036854775808L);
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
    setSerialization(_serialization != null ? PropertyConverter.importString(_serialization) : null);
    setSerializationId(_serializationId != null ? PropertyConverter.importLong(_serializationId) : 0L);
    setSortOperator(_sortOperator != null ? PropertyConverter.importString(_sortOperator) : null);
    setSortOperatorId(_sortOperatorId != null ? PropertyConverter.importLong(_sortOperatorId) : 0L);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setStateSize(_stateSize != null ? PropertyConverter.importLong(_stateSize) : 0L);
    setTransition(_transition != null ? PropertyConverter.importString(_transition) : null);
    setTransitionDataType(_transitionDataType != null ? PropertyConverter.importDataType(_transitionDataType) : ModelConsts.NO_DATA_TYPE);
    setTransitionId(_transitionId != null ? PropertyConverter.importLong(_transitionId) : 0L);
  }
}
