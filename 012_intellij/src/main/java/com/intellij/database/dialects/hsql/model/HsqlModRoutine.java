/*
 * Describes an editable stored routine in the HSQL model whose parent is a schema directly, so
 * getSchema and getParent return the same node. Its arguments are kept in their own family, which
 * is the one child family reported to model traversal. importProperties reads the name flags,
 * comment, source text length, routine kind and specific name from a string map. It sets each of
 * these in a fixed sequence and uses a default when a key is absent.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSpecificRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HsqlModRoutine extends HsqlRoutine, BasicModSpecificRoutine, HsqlModSourceAware, BasicModNamedElement {

  @NotNull
  @Override
  default HsqlModSchema getSchema() {return getParent();}

  @NotNull
  @Override
  HsqlModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModRoutine> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends HsqlModArgument> getArguments();

  /**
   * A one-element list holding the argument family, so visitors descend from a routine into its
   * arguments and nowhere else.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSpecificName(@Nullable String specificName);

  /**
   * Absent keys fall back to defaults: length 0, kind DasRoutine.Kind.NONE, null specific name and
   * comment, ModelConsts.NO_NAME for the name, and false for the flags. The setters run even then,
   * so earlier values are replaced.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String routineKind = _properties.get("RoutineKind");
    String specificName = _properties.get("SpecificName");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
    setSpecificName(specificName != null ? PropertyConverter.importString(specificName) : null);
  }

  /**
   * Implementations must accept 0, the value importProperties stores when "SourceTextLength" is
   * missing.
   */
  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind routineKind);

}
