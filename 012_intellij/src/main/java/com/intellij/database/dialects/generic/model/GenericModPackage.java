/*
 * Describes a modifiable database package in the generic model. A package sits under a schema,
 * owns a single family of package routines, and can be filled from a map of string properties.
 * getSchema and getFamilies are built on the abstract getParent and getRoutines, so an
 * implementation supplies those and the setters, and importProperties pushes converted values
 * through the setters.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModPackage extends GenericPackage, BasicModSourceAware, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * The schema is the parent itself, so the two accessors cannot disagree.
   */
  @Override
  @NotNull
  default GenericModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  GenericModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GenericModPackage> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends GenericModPackageRoutine> getRoutines();

  /**
   * Routines are the only child family, so code that walks the model through getFamilies reaches a
   * package's routines and nothing else.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getRoutines());
  }

  @Override
  void setComment(@Nullable String $comment);

  @Override
  void setSourceTextLength(int $sourceTextLength);

  /**
   * Every setter runs on each import, so a key missing from the map resets its field to the
   * default instead of keeping the earlier value. For example, an empty map gives object id
   * Long.MIN_VALUE, name NO_NAME, three false name flags, a null comment and a source length of 0.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");

    // Unlike the routine and schema imports, a package also carries an object id, which is read
    // from the "ObjectId" key.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
  }
}
