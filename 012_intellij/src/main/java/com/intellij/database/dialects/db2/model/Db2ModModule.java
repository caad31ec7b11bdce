package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable Db2Module.
 */
public interface Db2ModModule extends Db2Module, BasicModMajorObject, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  @NotNull Db2ModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModModule> getParentFamily();

  /**
   * A module's parent is its schema, so there is no separate schema link to keep in step.
   */
  @Override
  default @NotNull Db2ModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModModuleDefType> getDefTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModModuleVariable> getVariables();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModModuleRoutine> getRoutines();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends Db2ModCondition> getConditions();

  /**
   * Lists all four child families. A family left out here is not returned to callers that walk the
   * families.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getDefTypes(), getVariables(), getRoutines(), getConditions());
  }

  void setComment(@Nullable String comment);

  void setObjectId(long objectId);


  /**
   * Sets every property from the map. An absent key resets its property to a default rather than
   * keeping the current value.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // A missing object id becomes Long.MIN_VALUE rather than 0.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
  }
}
