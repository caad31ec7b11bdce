/*
 * Mutable DB2 materialized view model element, parented by a schema, with a positioned, named
 * family of columns. getFamilies exposes that column family as its single child family.
 * importProperties reads name, naming flags, comment, system flag and source text length from a
 * string map. It calls each setter, substituting NO_NAME, false, null or 0 when a key is absent.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModMatView extends Db2MatView, Db2ModLikeTable, Db2ModSourceAware {


  @NotNull
  @Override
  ModPositioningNamingFamily<? extends Db2ModMatViewColumn> getColumns();

  @NotNull
  @Override
  Db2ModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends Db2ModMatView> getParentFamily();

  /**
   * The parent is the schema itself, so no extra hop is needed, unlike columns, which reach the
   * schema through their view.
   */
  @NotNull
  @Override
  default Db2ModSchema getSchema() {
    return getParent();
  }

  /**
   * The columns family is the only child family of a materialized view, hence a singleton list.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * The local named System hides java.lang.System inside this body, so a call like System.out here
   * would not compile. SourceTextLength goes through importInt, and a missing key gives 0.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String System = _properties.get("System");
    String SourceTextLength = _properties.get("SourceTextLength");

    setName(Name != null ? PropertyConverter.importString(Name)                : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate)         : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted)          : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted)             : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment)            : null);
    setSystem(System != null ? PropertyConverter.importBoolean(System)           : false);
    setSourceTextLength(SourceTextLength != null ? PropertyConverter.importInt(SourceTextLength)    : 0);
  }

}
