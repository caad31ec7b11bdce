/*
 * Describes an editable database node that sits directly below the root and owns two child
 * families, schemas and external schemas. Navigation defaults derive the root from the parent.
 * getFamilies exposes both child collections in a fixed order, and importProperties rebuilds the
 * node's scalar state from a string map by calling each setter once.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModDatabase;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RsModDatabase extends RsDatabase, PgBaseModDatabase {
  @Override
  @NotNull
  RsModRoot getParent();

  /**
   * The root is the immediate parent, so this only narrows getParent under the root-oriented name.
   */
  @Override
  @NotNull
  default RsModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModDatabase> getParentFamily();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModSchema> getSchemas();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModExternalSchema> getExternalSchemas();

  /**
   * Schemas come first and external schemas second. Arrays.asList gives a fixed-size list, so
   * callers cannot add or remove families through it.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(
      getSchemas(),
      getExternalSchemas()
    );
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setCurrent(boolean current);

  @Override
  void setVisible(boolean visible);

  /**
   * Every setter runs whether or not its key is present, so a missing key resets that property to
   * its default instead of keeping the old value. ObjectId falls back to Long.MIN_VALUE, Name to
   * ModelConsts.NO_NAME, the flags to false, and Comment and Owner to null. For example, a map
   * holding only Name and Current sets those two from their strings and resets the other eight
   * properties.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
  }
}
