/*
 * Defines the editable form of a procedure group, an identified, named object owned directly by a
 * schema. Its single child family holds the procedures. importProperties restores object id, name
 * flags, comment and state number from a map of strings.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModProcedureGroup extends AseProcedureGroup, AseModMajorObject {

  /**
   * The group's parent is the schema, and procedures reach their schema through this link.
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
  ModNamingIdentifyingFamily<? extends AseModProcedureGroup> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModProcedure> getProcedures();

  /**
   * Procedures are the only child family, so generic traversal through getFamilies reaches
   * procedures only by way of their group.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getProcedures());
  }

  // Property management

  @Override
  void setComment(@Nullable String arg);

  @Override
  void setStateNumber(int arg);

  /**
   * Missing keys fall back to defaults instead of leaving values unchanged. An empty map yields
   * object id Long.MIN_VALUE, name ModelConsts.NO_NAME, all three name flags false, a null comment
   * and state number -1.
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

    setObjectId(objectIdValue != null ? PropertyConverter.importLong(objectIdValue) : Long.MIN_VALUE);
    setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
    setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
    setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
    setComment(commentValue != null ? PropertyConverter.importString(commentValue) : null);
    setStateNumber(stateNumberValue != null ? PropertyConverter.importInt(stateNumberValue) : -1);
  }

}
