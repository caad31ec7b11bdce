package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DasRoutine;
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
 * Modifiable Db2ModuleRoutine.
 */
public interface Db2ModModuleRoutine extends Db2ModuleRoutine, Db2ModModuleElement, Db2ModLikeRoutine {
  /**
   * A module routine's parent is its module, not the schema.
   */
  @Override
  @NotNull Db2ModModule getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModModuleRoutine> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends Db2ModArgument> getArguments();

  /**
   * Arguments are the only child family. A family left out here is not returned to callers that
   * walk the families.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setAutoCreated(boolean autoCreated);

  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setPublished(boolean published);

  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

  void setSourceTextLength(int sourceTextLength);

  void setSpecificName(@Nullable String specificName);


  /**
   * Reads only these eleven keys and ignores any others in the map. An absent key resets its
   * property to a default rather than keeping the current value.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _autoCreated = properties.get("AutoCreated");
    String _comment = properties.get("Comment");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _published = properties.get("Published");
    String _routineKind = properties.get("RoutineKind");
    String _sourceTextLength = properties.get("SourceTextLength");
    String _specificName = properties.get("SpecificName");
    setAutoCreated(_autoCreated != null ? PropertyConverter.importBoolean(_autoCreated) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing object id becomes Long.MIN_VALUE rather than 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setPublished(_published != null ? PropertyConverter.importBoolean(_published) : false);
    // A missing kind becomes NONE, because the setter rejects null.
    setRoutineKind(_routineKind != null ? PropertyConverter.importDasRoutineKind(_routineKind) : DasRoutine.Kind.NONE);
    // A missing source text length becomes 0.
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setSpecificName(_specificName != null ? PropertyConverter.importString(_specificName) : null);
  }
}
