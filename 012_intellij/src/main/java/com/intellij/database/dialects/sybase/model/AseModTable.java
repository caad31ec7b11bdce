/*
 * Defines the editable form of a table owned directly by a schema. It has six child families:
 * columns, indices, keys, foreign keys, checks and triggers. importProperties restores object id,
 * name flags, comment, state number and the system flag from a map of strings.
 */
package com.intellij.database.dialects.sybase.model;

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

public interface AseModTable extends AseTable, AseModLikeTable {

  /**
   * Unlike a column or procedure, a table needs only one hop, since its parent is the schema
   * itself.
   */
  @Override
  @NotNull
  default AseModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull
  AseModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModTable> getParentFamily();

  /**
   * Columns and indices use positioning families, while keys, foreign keys, checks and triggers
   * use identifying ones.
   */
  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModTableColumn> getColumns();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModIndex> getIndices();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModForeignKey> getForeignKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModCheck> getChecks();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends AseModTrigger> getTriggers();

  /**
   * Arrays.asList returns a fixed-size list rebuilt from the six getters on every call, so it
   * reflects the current families but cannot be resized by callers.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getColumns(), getIndices(), getKeys(), getForeignKeys(), getChecks(), getTriggers());
  }

  // Property management

  @Override
  void setComment(@Nullable String arg);

  @Override
  void setStateNumber(int arg);

  @Override
  void setSystem(boolean arg);

  /**
   * As in the procedure group, a missing ObjectId or StateNumber becomes Long.MIN_VALUE or -1. A
   * missing System key sets the system flag to false.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> args) {
    String objectIdValue = args.get("ObjectId");
    String nameValue = args.get("Name");
    String nameSurrogateValue = args.get("NameSurrogate");
    String nameScriptedValue = args.get("NameScripted");
    String nameQuotedValue = args.get("NameQuoted");
    String commentValue = args.get("Comment");
    String stateNumberValue = args.get("StateNumber");
    String systemValue = args.get("System");

    setObjectId(objectIdValue != null ? PropertyConverter.importLong(objectIdValue) : Long.MIN_VALUE);
    setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
    setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
    setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
    setComment(commentValue != null ? PropertyConverter.importString(commentValue) : null);
    setStateNumber(stateNumberValue != null ? PropertyConverter.importInt(stateNumberValue) : -1);
    setSystem(systemValue != null ? PropertyConverter.importBoolean(systemValue) : false);
  }

}
