/*
 * Models a PostgreSQL foreign data wrapper inside a database. It has an owner, handler and
 * validator names with their schemas, an option list, and foreign servers as its only child
 * family. The property getters that have defaults here return null, false, 0 or an empty list,
 * while getParent and getForeignServers are left to implementations. getFamilyKinds and
 * getFamilies expose the server family to generic model code. exportProperties walks the
 * properties in a fixed order and passes each non-default value to a consumer under the key that
 * getPropertyNames lists.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCatalogObject;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgForeignDataWrapper extends PgGPlumBaseObjectWithOwner, PgGPlumBaseCatalogObject, BasicNamedElement {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.FOREIGN_DATA_WRAPPER;
  }

  @Override
  @Nullable
  default PgDatabase getDatabase() {
    // getDatabase forwards to getParent, so both report the same database or both return null.
    return getParent();
  }

  @Override
  @Nullable
  PgDatabase getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<@NotNull ? extends PgForeignDataWrapper> getParentFamily() {
    // Returning null reports no naming family holding this wrapper within its database.
    return null;
  }

  /**
   * The result must be non-null, because getFamilies places it directly into its list.
   */
  @NotNull
  NamingIdentifyingFamily<@NotNull ? extends PgForeignServer> getForeignServers();

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // This list stays parallel to getFamilies: the single SERVER kind sits at the same index as
    // the foreign-server family.
    return Collections.singletonList(ObjectKind.SERVER);
  }

  @Override
  @NotNull
  default List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.singletonList(getForeignServers());
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    return 0;
  }

  @Override
  @Nullable
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    // The default of false is omitted by exportProperties, which writes Faceless only when true.
    return false;
  }

  @Nullable
  default String getHandler() {
    // The handler name and its schema are separate values, each exported under its own key, so
    // either can be set without the other.
    return null;
  }

  @Nullable
  default String getHandlerSchema() {
    return null;
  }

  @Nullable
  default String getValidator() {
    // The validator follows the same pattern as the handler, with its schema held in
    // getValidatorSchema.
    return null;
  }

  @Nullable
  default String getValidatorSchema() {
    return null;
  }

  @NotNull
  default List<String> getOptions() {
    // An empty option list is the default and produces no Options entry.
    return Collections.emptyList();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an unset object id and is never exported.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // Null names and the NO_NAME constant are skipped, and any other name is exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean isNameSurrogate = isNameSurrogate();
    // Each name flag is written only when true, so false produces no entry.
    if (isNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
    }
    boolean isNameScripted = isNameScripted();
    if (isNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
    }
    boolean isNameQuoted = isNameQuoted();
    if (isNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    long stateNumber = getStateNumber();
    // A state number of 0 equals the default and writes nothing.
    if (stateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
    }
    String owner = getOwner();
    // The owner is exported only when present; the default of null leaves it out.
    if (owner != null) {
      consumer.accept("Owner", PropertyConverter.export(owner));
    }
    boolean isFaceless = isFaceless();
    if (isFaceless) {
      consumer.accept("Faceless", PropertyConverter.export(isFaceless));
    }
    String handler = getHandler();
    if (handler != null) {
      consumer.accept("Handler", PropertyConverter.export(handler));
    }
    String handlerSchema = getHandlerSchema();
    if (handlerSchema != null) {
      consumer.accept("HandlerSchema", PropertyConverter.export(handlerSchema));
    }
    String validator = getValidator();
    if (validator != null) {
      consumer.accept("Validator", PropertyConverter.export(validator));
    }
    String validatorSchema = getValidatorSchema();
    if (validatorSchema != null) {
      consumer.accept("ValidatorSchema", PropertyConverter.export(validatorSchema));
    }
    List<String> options = getOptions();
    // A non-empty option list is exported as one string-list value, so three options become a
    // single Options entry.
    if (!options.isEmpty()) {
      consumer.accept("Options", PropertyConverter.exportListOfString(options));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // The names come in the same order as the calls in exportProperties, so a new property belongs
    // in both.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "StateNumber", "Owner", "Faceless", "Handler", "HandlerSchema", "Validator", "ValidatorSchema", "Options");
  }
}
