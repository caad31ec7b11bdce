package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModAggregate;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsAggregate.
 */
public interface RsModAggregate extends RsAggregate, PgBaseModAggregate {
  @Override
  @NotNull RsModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModAggregate> getParentFamily();

  @Override
  default @NotNull RsModSchema getSchema() {
    return getParent();
  }

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends RsModAggregateArgument> getArguments();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setComment(@Nullable String comment);

  void setFinal(@Nullable String _final);

  void setFinalId(long finalId);

  void setInitialValue(@Nullable String initialValue);

  void setObjectId(long objectId);

  void setStateNumber(long stateNumber);

  void setTransition(@Nullable String transition);

  void setTransitionDataType(@NotNull DataType transitionDataType);

  void setTransitionId(long transitionId);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _final = properties.get("Final");
    String _finalId = properties.get("FinalId");
    String _initialValue = properties.get("InitialValue");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _stateNumber = properties.get("StateNumber");
    String _transition = properties.get("Transition");
    String _transitionDataType = properties.get("TransitionDataType");
    String _transitionId = properties.get("TransitionId");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setFinal(_final != null ? PropertyConverter.importString(_final) : null);
    setFinalId(_finalId != null ? PropertyConverter.importLong(_finalId) : 0L);
    setInitialValue(_initialValue != null ? PropertyConverter.importString(_initialValue) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setTransition(_transition != null ? PropertyConverter.importString(_transition) : null);
    setTransitionDataType(_transitionDataType != null ? PropertyConverter.importDataType(_transitionDataType) : ModelConsts.NO_DATA_TYPE);
    setTransitionId(_transitionId != null ? PropertyConverter.importLong(_transitionId) : 0L);
  }
}
