/*
 * Defines the mutable model of a user under the root: getRoot returns getParent, the user has no
 * child families, and setters cover comment, the superUser and createDb flags, connection limit, a
 * validUntil string and a config list. importProperties fills these from a string map. A varargs
 * setConfig wraps its array and forwards it to the list setter. A null where @NotNull is promised
 * ends in $$$reportNull$$$0, which always throws.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named and identified element hung directly under the root, with no schema and no stored-table
 * contracts.
 */
@SuppressWarnings("unused")
public interface RsModUser extends RsUser, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * The root is the direct parent; a null parent reaches index 0 and throws IllegalStateException
   * naming getRoot.
   */
  @Override
  @NotNull
  default RsModRoot getRoot() {
    RsModRoot item = getParent();
    if (item == null) {
      $$$reportNull$$$0(0);
    }
    return item;
  }

  @Override
  @NotNull
  RsModRoot getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModUser> getParentFamily();

  /**
   * Users hold no child elements, so this returns the shared immutable empty list.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
    if (list == null) {
      $$$reportNull$$$0(1);
    }
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  void setSuperUser(boolean superUser);

  void setCreateDb(boolean createDb);

  /**
   * Takes a long; importProperties passes 0L when ConnectionLimit is absent.
   */
  void setConnectionLimit(long connectionLimit);

  /**
   * Kept as a plain string; importProperties passes null when ValidUntil is absent.
   */
  void setValidUntil(@Nullable String validUntil);

  void setConfig(@NotNull List<String> config);

  /**
   * Arrays.asList wraps the array without copying it and gives a fixed-size list. setConfig() with
   * no arguments passes an empty list, while a null array makes Arrays.asList throw
   * NullPointerException.
   */
  default void setConfig(String... config) {
    setConfig(Arrays.asList(config));
  }

  /**
   * Eleven keys are read and applied one setter each; a missing key resets its property. Example:
   * a map with Name=u1 and SuperUser=true gives ObjectId Long.MIN_VALUE, createDb false,
   * ConnectionLimit 0, comment and ValidUntil null, and an empty config.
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
    String superUserProperty = _properties.get("SuperUser");
    String createDbProperty = _properties.get("CreateDb");
    String connectionLimitProperty = _properties.get("ConnectionLimit");
    String validUntilProperty = _properties.get("ValidUntil");
    String configProperty = _properties.get("Config");
    setObjectId(objectIdProperty != null ? PropertyConverter.importLong(objectIdProperty) : Long.MIN_VALUE);
    setName(nameProperty != null ? PropertyConverter.importString(nameProperty) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProperty != null ? PropertyConverter.importBoolean(nameSurrogateProperty) : false);
    setNameScripted(nameScriptedProperty != null ? PropertyConverter.importBoolean(nameScriptedProperty) : false);
    setNameQuoted(nameQuotedProperty != null ? PropertyConverter.importBoolean(nameQuotedProperty) : false);
    setComment(commentProperty != null ? PropertyConverter.importString(commentProperty) : null);
    setSuperUser(superUserProperty != null ? PropertyConverter.importBoolean(superUserProperty) : false);
    setCreateDb(createDbProperty != null ? PropertyConverter.importBoolean(createDbProperty) : false);
    setConnectionLimit(connectionLimitProperty != null ? PropertyConverter.importLong(connectionLimitProperty) : 0L);
    setValidUntil(validUntilProperty != null ? PropertyConverter.importString(validUntilProperty) : null);
    // Config arrives as one string and is split into a list by importListOfString.
    setConfig(configProperty != null ? PropertyConverter.importListOfString(configProperty) : Collections.emptyList());
  }

  /**
   * Indexes 0 and 1 are null returns from getRoot and getFamilies and throw IllegalStateException.
   * Index 2 is a null _properties argument and throws IllegalArgumentException naming the
   * parameter, class and method.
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
    // For the argument failure, slot 0 is the parameter name, which moves the class and method
    // into slots 1 and 2.
    switch (index) {
      default:
        args[0] = "com/intellij/database/dialects/redshift/model/RsModUser";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    switch (index) {
      default:
        args[1] = "getRoot";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/redshift/model/RsModUser";
        break;
    }
    switch (index) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    String format = String.format(message, args);
    switch (index) {
      default:
        throw new IllegalStateException(format);
      case 2:
        throw new IllegalArgumentException(format);
    }
  }
}
