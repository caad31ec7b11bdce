/*
 * Describes a mutable named model element whose parent is always an OraModPackage, so its package
 * and schema are not stored but found by walking up the parent chain. It reports no child
 * families, and importProperties rebuilds its name, name flags and comment from a flat string map,
 * using a fixed default for each absent key.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraModException extends OraException, BasicModNamedElement {

  @Override
  @NotNull
  OraModPackage getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends OraModException> getParentFamily();

  @Override
  @NotNull
  default OraModPackage getPackage() {return getParent(); }

  @Override
  @NotNull
  default OraModSchema getSchema() {return getPackage().getSchema(); }

  /**
   * Returns the shared immutable empty list, so callers can read it but must not add to it.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.emptyList(); }

  @Override
  void setComment(@Nullable String comment);

  /**
   * Every setter runs whether or not its key is present, so an import overwrites all five
   * properties: a map holding only Name="A" still resets the three flags to false and the comment
   * to null. Unlike the other element types here, no ObjectId is read.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    @Nullable String name = _properties.get("Name");
    @Nullable String nameSurrogate = _properties.get("NameSurrogate");
    @Nullable String nameScripted = _properties.get("NameScripted");
    @Nullable String nameQuoted = _properties.get("NameQuoted");
    @Nullable String comment = _properties.get("Comment");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
  }

}
