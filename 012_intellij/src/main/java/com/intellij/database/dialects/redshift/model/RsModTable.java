/*
 * Defines the mutable model of a table: it narrows the parent, column, key and foreign-key
 * accessors to mutable types, declares a setter for each stored property, and fills an instance
 * from a string map in importProperties. getSchema and getFamilies are default methods built on
 * the abstract getParent, getColumns, getKeys and getForeignKeys, so an implementer supplies only
 * those. importProperties reads thirteen keys and calls one setter per key, using a fixed default
 * when a key is absent. A null where @NotNull is promised ends in $$$reportNull$$$0, which always
 * throws.
 */
package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModRegularTable;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.RsTableBackupMode;
import com.intellij.database.model.properties.RsTableDistStyle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the read-only table contract with the mutable stored-table and regular-table contracts;
 * the abstract accessors and setters below are what an implementation must provide.
 */
@SuppressWarnings("unused")
public interface RsModTable extends RsTable, RsModLikeStoredTable, PgBaseModRegularTable {
  /**
   * The schema is the direct parent, so this returns getParent(); a null parent reaches index 0
   * and throws IllegalStateException naming getSchema.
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
  ModNamingIdentifyingFamily<? extends RsModTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends RsModTableColumn> getColumns();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModKey> getKeys();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends RsModForeignKey> getForeignKeys();

  /**
   * Lists the child families in a fixed order: columns, keys, then foreign keys. Each call builds
   * a new fixed-size list from the current accessor results, so callers cannot add or remove
   * entries.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    List<? extends ModFamily<? extends BasicModElement>> list = Arrays.asList(
      getColumns(),
      getKeys(),
      getForeignKeys()
    );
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

  void setDistStyle(@NotNull RsTableDistStyle distStyle);

  /**
   * importProperties passes RsTableBackupMode.ON when BackupMode is absent.
   */
  void setBackupMode(@NotNull RsTableBackupMode backupMode);

  @Override
  void setTemporary(boolean temporary);

  /**
   * Every key is read before any setter runs. A missing key resets its property to a default
   * instead of keeping the current value, so a partial map overwrites fields. Example: a map
   * holding only Name=orders sets the name, ObjectId to Long.MIN_VALUE, StateNumber to 0,
   * DistStyle to EVEN, BackupMode to ON, comment and owner to null, and every boolean to false.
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
    String distStyleProperty = _properties.get("DistStyle");
    String backupModeProperty = _properties.get("BackupMode");
    String temporaryProperty = _properties.get("Temporary");
    // Long.MIN_VALUE, not 0, is stored when no ObjectId is given.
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
    setDistStyle(distStyleProperty != null ? PropertyConverter.importRsTableDistStyle(distStyleProperty) : RsTableDistStyle.EVEN);
    setBackupMode(backupModeProperty != null ? PropertyConverter.importRsTableBackupMode(backupModeProperty) : RsTableBackupMode.ON);
    setTemporary(temporaryProperty != null ? PropertyConverter.importBoolean(temporaryProperty) : false);
  }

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
    // For a null argument, slot 0 holds the parameter name, which moves the class and method one
    // slot right to fill the three-placeholder message; return failures use only two slots.
    switch (index) {
      default:
        args[0] = "com/intellij/database/dialects/redshift/model/RsModTable";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    // Index 0 takes the default branch, so getSchema sits under default rather than under case 0.
    switch (index) {
      default:
        args[1] = "getSchema";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/redshift/model/RsModTable";
        break;
    }
    switch (index) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    String format = String.format(message, args);
    // There is no normal return: both branches throw.
    switch (index) {
      default:
        throw new IllegalStateException(format);
      case 2:
        throw new IllegalArgumentException(format);
    }
  }
}
