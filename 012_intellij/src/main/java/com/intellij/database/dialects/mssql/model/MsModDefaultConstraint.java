/*
 * Defines the editable form of a default constraint, whose parent is a stored table and which owns
 * no child families. It adds a default-expression setter to the shared constraint setters and
 * offers a varargs shortcut for column names. importProperties fills every property from a string
 * map. Present values go through PropertyConverter, and each missing key, including the timestamps
 * and the column list, gets a fixed default.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Модифицируемое представление ограничения значения по умолчанию.
 */
public interface MsModDefaultConstraint extends MsDefaultConstraint, MsModConstraint {
  /**
   * The stored table is simply the parent.
   */
  @Override
  public default @NotNull MsModStoredTable getStoredTable() {
    return getParent();
  }

  @Override
  public @NotNull MsModStoredTable getParent();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends MsModDefaultConstraint> getParentFamily();

  /**
   * A default constraint exposes no child families, so the list is always empty.
   */
  @Override
  public default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  public void setComment(@Nullable String comment);

  @Override
  public void setCreatedTimestamp(@Nullable Date createdTimestamp);

  @Override
  public void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  @Override
  public void setColNames(@NotNull List<String> colNames);

  /**
   * Arrays.asList gives a fixed-size list backed by the given array; called with no arguments, it
   * passes an empty list.
   */
  @Override
  public default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  public void setDeferrable(boolean deferrable);

  @Override
  public void setInitiallyDeferred(boolean initiallyDeferred);

  public void setDefaultExpression(@Nullable String defaultExpression);

  /**
   * Each call sets all twelve properties, so a missing key resets its property to the default
   * rather than leaving the earlier value.
   */
  @Override
  public default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String createdTimestamp = _properties.get("CreatedTimestamp");
    String modifiedTimestamp = _properties.get("ModifiedTimestamp");
    String colNames = _properties.get("ColNames");
    String deferrable = _properties.get("Deferrable");
    String initiallyDeferred = _properties.get("InitiallyDeferred");
    String defaultExpression = _properties.get("DefaultExpression");

    // The defaults are Long.MIN_VALUE for ObjectId, NO_NAME for the name, false for the flags and
    // null for the nullable strings.
    setObjectId(objectId == null ? Long.MIN_VALUE : PropertyConverter.importLong(objectId));
    setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
    setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
    setComment(comment == null ? null : PropertyConverter.importString(comment));
    // A missing timestamp stays null, and a present one goes through PropertyConverter.importDate.
    setCreatedTimestamp(createdTimestamp == null ? null : PropertyConverter.importDate(createdTimestamp));
    setModifiedTimestamp(modifiedTimestamp == null ? null : PropertyConverter.importDate(modifiedTimestamp));
    // An absent ColNames key yields an empty list rather than null, as the @NotNull parameter of
    // setColNames requires.
    setColNames(colNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(colNames));
    setDeferrable(deferrable == null ? false : PropertyConverter.importBoolean(deferrable));
    setInitiallyDeferred(initiallyDeferred == null ? false : PropertyConverter.importBoolean(initiallyDeferred));
    // For example, a map with only ColNames and DefaultExpression gives ObjectId Long.MIN_VALUE,
    // null timestamps and comment, and Deferrable and InitiallyDeferred false.
    setDefaultExpression(defaultExpression == null ? null : PropertyConverter.importString(defaultExpression));
  }
}
