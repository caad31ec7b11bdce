package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsRoutine.
 */
public interface RsModRoutine extends RsRoutine, PgBaseModRoutine, BasicModRoutine, BasicModMajorObject, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull RsModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModRoutine> getParentFamily();

  @Override
  default @NotNull RsModSchema getSchema() {
    return getParent();
  }

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends RsModRoutineArgument> getArguments();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setArgumentsDefinition(@Nullable String argumentsDefinition);

  void setComment(@Nullable String comment);

  void setErrors(@NotNull List<SourceError> errors);

  void setInvalid(boolean invalid);

  void setLanguageName(@Nullable String languageName);

  void setObjectId(long objectId);

  void setResultsDefinition(@Nullable String resultsDefinition);

  void setReturnsSet(boolean returnsSet);

  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setSourceTextLength(int sourceTextLength);

  void setStateNumber(long stateNumber);

  void setVolatilityKind(@Nullable PgVolatilityKind volatilityKind);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _argumentsDefinition = properties.get("ArgumentsDefinition");
    String _comment = properties.get("Comment");
    String _invalid = properties.get("Invalid");
    String _languageName = properties.get("LanguageName");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _resultsDefinition = properties.get("ResultsDefinition");
    String _returnsSet = properties.get("ReturnsSet");
    String _routineKind = properties.get("RoutineKind");
    String _sourceTextLength = properties.get("SourceTextLength");
    String _stateNumber = properties.get("StateNumber");
    String _volatilityKind = properties.get("VolatilityKind");
    setArgumentsDefinition(_argumentsDefinition != null ? PropertyConverter.importString(_argumentsDefinition) : null);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setInvalid(_invalid != null ? PropertyConverter.importBoolean(_invalid) : false);
    setLanguageName(_languageName != null ? PropertyConverter.importString(_languageName) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setResultsDefinition(_resultsDefinition != null ? PropertyConverter.importString(_resultsDefinition) : null);
    setReturnsSet(_returnsSet != null ? PropertyConverter.importBoolean(_returnsSet) : false);
    setRoutineKind(_routineKind != null ? PropertyConverter.importDasRoutineKind(_routineKind) : DasRoutine.Kind.NONE);
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setVolatilityKind(_volatilityKind != null ? PropertyConverter.importPgVolatilityKind(_volatilityKind) : null);
  }
}
