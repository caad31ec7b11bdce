package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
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
 * Modifiable ExaRoutine.
 */
public interface ExaModRoutine extends ExaRoutine, BasicModRoutine, BasicModMajorObject, ExaModSourceAware, BasicModNamedElement, BasicModIdentifiedElement {
  @Override
  @NotNull ExaModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends ExaModRoutine> getParentFamily();

  /**
   * Unlike ExaRoutine.getSchema, this is never null here, because the modifiable parent is
   * NotNull.
   */
  @Override
  default @NotNull ExaModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends ExaModRoutineArgument> getArguments();

  /**
   * Arguments are the only child family, matching ExaRoutine.getFamilyKinds.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setComment(@Nullable String comment);

  void setObjectId(long objectId);

  void setSourceTextLength(int sourceTextLength);


  /**
   * Each absent key resets its field to the default that ExaRoutine.exportProperties skips: null,
   * NO_NAME, false, Long.MIN_VALUE or 0. Every field is set, so export followed by import
   * round-trips and no earlier value survives.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _sourceTextLength = properties.get("SourceTextLength");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // Export compares the name to NO_NAME by reference, so pass the constant itself, not an equal
    // string.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
  }
}
