/*
 * Defines the editable form of an MS database element. The database hangs directly under the root,
 * exposes schemas as its one child family, and adds setters for its own properties.
 * importProperties fills the element from a string map: each present value goes through
 * PropertyConverter, and each missing key gets a fixed default.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMateDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Модифицируемое представление базы данных.
 */
public interface MsModDatabase extends MsDatabase, BasicModMateDatabase, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * The root is the parent itself, so a database always sits directly under the root.
   */
  @Override
  public default @NotNull MsModRoot getRoot() {
    return getParent();
  }

  @Override
  public @NotNull MsModRoot getParent();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends MsModDatabase> getParentFamily();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends MsModSchema> getSchemas();

  /**
   * Schemas are the only child family, so a walk over children through getFamilies reaches schemas
   * and nothing else at this level.
   */
  @Override
  public default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getSchemas());
  }

  @Override
  public void setComment(@Nullable String comment);

  @Override
  public void setCurrent(boolean current);

  @Override
  public void setVisible(boolean visible);

  public void setCollation(@Nullable String collation);

  public void setFingerprint(@Nullable String fingerprint);

  /**
   * Every known property is set on each call, so a key absent from the map resets that property to
   * its default rather than keeping the earlier value.
   */
  @Override
  public default void importProperties(@NotNull Map<String, String> _properties) {
    // All values are read before any setter runs, and keys not listed here are ignored.
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String current = _properties.get("Current");
    String visible = _properties.get("Visible");
    String collation = _properties.get("Collation");
    String fingerprint = _properties.get("Fingerprint");

    // A missing ObjectId becomes Long.MIN_VALUE and a missing Name becomes ModelConsts.NO_NAME.
    // For example, a map holding only "Name" ends with that name, a null comment, Current and
    // Visible false, and null Collation and Fingerprint.
    setObjectId(objectId == null ? Long.MIN_VALUE : PropertyConverter.importLong(objectId));
    setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
    setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
    setComment(comment == null ? null : PropertyConverter.importString(comment));
    setCurrent(current == null ? false : PropertyConverter.importBoolean(current));
    setVisible(visible == null ? false : PropertyConverter.importBoolean(visible));
    setCollation(collation == null ? null : PropertyConverter.importString(collation));
    setFingerprint(fingerprint == null ? null : PropertyConverter.importString(fingerprint));
  }
}
