/*
 * Defines the mutable model of a view. getSchema returns the parent schema, and the only child
 * family is the columns. Setters cover owner, faceless and system flags, state number, source text
 * length, source errors, and the invalid and boundless flags. importProperties fills most of these
 * from a string map. Source errors have no map key, so importProperties never touches them. A null
 * where @NotNull is promised ends in $$$reportNull$$$0, which always throws.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the read-only view contract with the stored-table contract shared with tables and the base
 * mutable view contract.
 */
@SuppressWarnings("unused")
public interface RsModView extends RsView, RsModLikeStoredTable, PgBaseModView {
  /**
   * The schema is the direct parent; a null parent throws IllegalStateException naming getSchema.
   */
  @Override
  @NotNull
  default RsModSchema getSchema() {
    RsModSchema item = getParent();
    if (item == null) {
      $$$reportNull$$$0(0);
    }
    return item;
  }

  @Override
  @NotNull
  RsModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModView> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends RsModViewColumn> getColumns();

  /**
   * Collections.singletonList gives an immutable one-element list holding the column family as
   * returned at call time.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.singletonList(getColumns());
    if (list == null) {
      $$$reportNull$$$0(1);
    }
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setSystem(boolean system);

  @Override
  void setStateNumber(long stateNumber);

  /**
   * importProperties passes 0 when SourceTextLength is absent.
   */
  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Arrays.asList wraps the varargs array without copying it; no arguments yields an empty list,
   * and a null array throws NullPointerException.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean invalid);

  /**
   * importProperties passes false when Boundless is absent.
   */
  void setBoundless(boolean boundless);

  /**
   * Thirteen keys are read and applied one setter each. Each missing key resets its property to a
   * default, while errors are left unchanged. Example: a map with only Name=v and Invalid=true
   * gives ObjectId Long.MIN_VALUE, StateNumber 0, SourceTextLength 0, invalid true, Boundless
   * false, and comment and owner null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    if (_properties == null) {
      $$$reportNull$$$0(2);
    }
    String objectIdProperty = _properties.get("ObjectId");
    String nameProperty = _properties.get("Name");
    String nameSurrogateProperty = _properties.get("NameSurrogate");
    String nameScriptedProperty = _properties.get("NameScripted");
    String nameQuotedProperty = _properties.get("NameQuoted");
    String commentProperty = _properties.get("Comment");
    String ownerProperty = _properties.get("Owner");
    String facelessProperty = _properties.get("Faceless");
    String systemProperty = _properties.get("System");
    String stateNumberProperty = _properties.get("StateNumber");
    String sourceTextLengthProperty = _properties.get("SourceTextLength");
    String invalidProperty = _properties.get("Invalid");
    String boundlessProperty = _properties.get("Boundless");
    setObjectId(objectIdProperty != null ? PropertyConverter.importLong(objectIdProperty) : Long.MIN_VALUE);
    setName(nameProperty != null ? PropertyConverter.importString(nameProperty) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProperty != null ? PropertyConverter.importBoolean(nameSurrogateProperty) : false);
    setNameScripted(nameScriptedProperty != null ? PropertyConverter.importBoolean(nameScriptedProperty) : false);
    setNameQuoted(nameQuotedProperty != null ? PropertyConverter.importBoolean(nameQuotedProperty) : false);
    setComment(commentProperty != null ? PropertyConverter.importString(commentProperty) : null);
    setOwner(ownerProperty != null ? PropertyConverter.importString(ownerProperty) : null);
    setFaceless(facelessProperty != null ? PropertyConverter.importBoolean(facelessProperty) : false);
    setSystem(systemProperty != null ? PropertyConverter.importBoolean(systemProperty) : false);
    setStateNumber(stateNumberProperty != null ? PropertyConverter.importLong(stateNumberProperty) : 0L);
    // SourceTextLength is parsed as an int, unlike StateNumber and ObjectId, which are parsed as
    // long.
    setSourceTextLength(sourceTextLengthProperty != null ? PropertyConverter.importInt(sourceTextLengthProperty) : 0);
    setInvalid(invalidProperty != null ? PropertyConverter.importBoolean(invalidProperty) : false);
    setBoundless(boundlessProperty != null ? PropertyConverter.importBoolean(boundlessProperty) : false);
  }

  /**
   * Indexes 0 and 1 are null returns from getSchema and getFamilies and throw
   * IllegalStateException. Index 2 is a null _properties argument and throws
   * IllegalArgumentException with the parameter, class and method.
   */
  private static void $$$reportNull$$$0(int index) {
    String message;
    switch (index) {
      default:
        message = "@NotNull method %s.%s must not return null";
        break;
      case 2:
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] args;
    switch (index) {
      default:
        args = new Object[2];
        break;
      case 2:
        args = new Object[3];
        break;
    }
    switch (index) {
      default:
        args[0] = "com/intellij/database/dialects/redshift/model/RsModView";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    switch (index) {
      default:
        args[1] = "getSchema";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/redshift/model/RsModView";
        break;
    }
    switch (index) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    String format = String.format(message, args);
    // Every path ends in a throw, so callers never continue after a report.
    switch (index) {
      default:
        throw new IllegalStateException(format);
      case 2:
        throw new IllegalArgumentException(format);
    }
  }
}
