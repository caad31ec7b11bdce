package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMinorObject;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.Db2NullInputAction;
import com.intellij.database.model.properties.Db2ParameterStyle;
import com.intellij.database.model.properties.Db2RoutineSqlAccess;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable Db2Method.
 */
public interface Db2ModMethod extends Db2Method, Db2ModLikeRoutine, BasicModMinorObject {
  /**
   * A method's parent is a def type, not a schema or module.
   */
  @Override
  @NotNull Db2ModDefType getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModMethod> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModArgument> getArguments();

  /**
   * Arguments are the only child family. A family left out of this list is not returned to callers
   * that walk the families.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setAllowParallel(boolean allowParallel);

  void setAutoCreated(boolean autoCreated);

  void setComment(@Nullable String comment);

  void setDeterministic(boolean deterministic);

  void setExternalAction(boolean externalAction);

  void setFenced(boolean fenced);

  void setFinalCall(boolean finalCall);

  void setLanguage(@Nullable String language);

  void setNullInputAction(@Nullable Db2NullInputAction nullInputAction);

  void setObjectId(long objectId);

  void setOverriding(boolean overriding);

  void setParameterStyle(@Nullable Db2ParameterStyle parameterStyle);

  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setScratchpadSize(int scratchpadSize);

  void setSelfAsResult(boolean selfAsResult);

  void setSourceTextLength(int sourceTextLength);

  void setSpecificName(@Nullable String specificName);

  void setSqlAccess(@Nullable Db2RoutineSqlAccess sqlAccess);

  void setThreadSafe(boolean threadSafe);

  void setWithDbInfo(boolean withDbInfo);

  /**
   * Sets every property from the map, and an absent key resets its property to a default. Booleans
   * fall back to false, so an absent flag cannot be told apart from an explicit false. Enum-valued
   * and string properties fall back to null, so for them absence stays visible.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _allowParallel = properties.get("AllowParallel");
    String _autoCreated = properties.get("AutoCreated");
    String _comment = properties.get("Comment");
    String _deterministic = properties.get("Deterministic");
    String _externalAction = properties.get("ExternalAction");
    String _fenced = properties.get("Fenced");
    String _finalCall = properties.get("FinalCall");
    String _language = properties.get("Language");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _nullInputAction = properties.get("NullInputAction");
    String _objectId = properties.get("ObjectId");
    String _overriding = properties.get("Overriding");
    String _parameterStyle = properties.get("ParameterStyle");
    String _routineKind = properties.get("RoutineKind");
    String _scratchpadSize = properties.get("ScratchpadSize");
    String _selfAsResult = properties.get("SelfAsResult");
    String _sourceTextLength = properties.get("SourceTextLength");
    String _specificName = properties.get("SpecificName");
    String _sqlAccess = properties.get("SqlAccess");
    String _threadSafe = properties.get("ThreadSafe");
    String _withDbInfo = properties.get("WithDbInfo");
    setAllowParallel(_allowParallel != null ? PropertyConverter.importBoolean(_allowParallel) : false);
    setAutoCreated(_autoCreated != null ? PropertyConverter.importBoolean(_autoCreated) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDeterministic(_deterministic != null ? PropertyConverter.importBoolean(_deterministic) : false);
    setExternalAction(_externalAction != null ? PropertyConverter.importBoolean(_externalAction) : false);
    setFenced(_fenced != null ? PropertyConverter.importBoolean(_fenced) : false);
    setFinalCall(_finalCall != null ? PropertyConverter.importBoolean(_finalCall) : false);
    setLanguage(_language != null ? PropertyConverter.importString(_language) : null);
    // A missing name becomes ModelConsts.NO_NAME, never null.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNullInputAction(_nullInputAction != null ? PropertyConverter.importDb2NullInputAction(_nullInputAction) : null);
    // A missing object id becomes Long.MIN_VALUE rather than 0. Code checking for an absent id
    // must compare against that value.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOverriding(_overriding != null ? PropertyConverter.importBoolean(_overriding) : false);
    setParameterStyle(_parameterStyle != null ? PropertyConverter.importDb2ParameterStyle(_parameterStyle) : null);
    // A missing kind becomes NONE, because the setter rejects null.
    setRoutineKind(_routineKind != null ? PropertyConverter.importDasRoutineKind(_routineKind) : DasRoutine.Kind.NONE);
    // A missing scratchpad size and a missing source text length both become 0.
    setScratchpadSize(_scratchpadSize != null ? PropertyConverter.importInt(_scratchpadSize) : 0);
    setSelfAsResult(_selfAsResult != null ? PropertyConverter.importBoolean(_selfAsResult) : false);
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setSpecificName(_specificName != null ? PropertyConverter.importString(_specificName) : null);
    setSqlAccess(_sqlAccess != null ? PropertyConverter.importDb2RoutineSqlAccess(_sqlAccess) : null);
    setThreadSafe(_threadSafe != null ? PropertyConverter.importBoolean(_threadSafe) : false);
    setWithDbInfo(_withDbInfo != null ? PropertyConverter.importBoolean(_withDbInfo) : false);
  }
}
