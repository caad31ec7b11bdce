/*
 * Models an editable Sybase ASE function that sits directly under a schema and owns a family of
 * arguments. The schema is the parent itself, and getFamilies exposes the argument family as the
 * only child family. importProperties resets the naming flags, comment, source text length and
 * state number from a string map, using defaults for absent keys.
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

public interface AseModFunction
  extends AseFunction, AseModRoutine, AseModMajorObject {

  @Override
  void setComment(@Nullable String value);

  /**
   * A function's parent is already the schema, so unlike the table-owned elements no extra hop is
   * needed.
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
  ModNamingIdentifyingFamily<? extends AseModFunction> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModArgument> getArguments();

  /**
   * Returns a one-element list holding the same family that getArguments returns, so arguments are
   * the only children reported.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setSourceTextLength(int value);

  @Override
  void setStateNumber(int value);

  /**
   * Every setter is called on each import. Properties absent from the map therefore overwrite
   * earlier values with defaults instead of being left alone.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties_) {
    String ObjectId = properties_.get("ObjectId");
    String Name = properties_.get("Name");
    String NameSurrogate = properties_.get("NameSurrogate");
    String NameScripted = properties_.get("NameScripted");
    String NameQuoted = properties_.get("NameQuoted");
    String Comment = properties_.get("Comment");
    String SourceTextLength = properties_.get("SourceTextLength");
    String StateNumber = properties_.get("StateNumber");
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
    // An absent SourceTextLength becomes 0, while an absent StateNumber becomes -1, so the two
    // integers use different defaults.
    setSourceTextLength(SourceTextLength != null ? PropertyConverter.importInt(SourceTextLength) : 0);
    setStateNumber(StateNumber != null ? PropertyConverter.importInt(StateNumber) : -1);
  }
}
