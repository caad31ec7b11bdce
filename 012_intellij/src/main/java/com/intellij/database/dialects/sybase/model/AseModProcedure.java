/*
 * Defines the editable form of a procedure that lives inside a procedure group. It finds its group
 * and schema by following parent links, and its arguments are its only child family.
 * importProperties fills every stored property from a map of strings keyed by property name.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModProcedure extends AseProcedure, AseModRoutine, BasicModArrangedElement {

  /**
   * Returns the parent unchanged; getParent is redeclared below with the narrower group type, so
   * no cast is needed.
   */
  @Override
  @NotNull
  default AseModProcedureGroup getProcedureGroup() {
    return getParent();
  }

  @Override
  @NotNull
  AseModProcedureGroup getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModProcedure> getParentFamily();

  /**
   * Resolves the schema two levels up, from procedure to group to schema, so it always matches the
   * group's own getSchema.
   */
  @Override
  @NotNull
  default AseModSchema getSchema() {
    return getProcedureGroup().getSchema();
  }

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModArgument> getArguments();

  /**
   * Arguments are the only child family, and Collections.singletonList gives an immutable list, so
   * callers cannot add families through it.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  // Property management

  @Override
  void setPosition(short arg);

  @Override
  void setComment(@Nullable String arg);

  @Override
  void setSourceTextLength(int arg);

  /**
   * Every setter runs even when its key is absent, so a missing key resets that property instead
   * of keeping the old value. For example, a map holding only Name leaves position 0, the three
   * name flags false, the comment null and the source text length 0.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> args) {
    String positionValue = args.get("Position");
    String nameValue = args.get("Name");
    String nameSurrogateValue = args.get("NameSurrogate");
    String nameScriptedValue = args.get("NameScripted");
    String nameQuotedValue = args.get("NameQuoted");
    String commentValue = args.get("Comment");
    String sourceTextLengthValue = args.get("SourceTextLength");

    setPosition(positionValue != null ? PropertyConverter.importShort(positionValue) : 0);
    setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
    setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
    setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
    setComment(commentValue != null ? PropertyConverter.importString(commentValue) : null);
    setSourceTextLength(sourceTextLengthValue != null ? PropertyConverter.importInt(sourceTextLengthValue) : 0);
  }

}
