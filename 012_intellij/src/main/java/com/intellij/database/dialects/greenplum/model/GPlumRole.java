/*
 * Describes a Greenplum role in the database model: a leaf object that sits directly under a
 * GPlumRoot and has no child families. Every attribute getter defaults to a neutral value (false,
 * zero, null or an empty list). exportProperties writes an attribute only when it differs from
 * that neutral value, so an implementation that overrides nothing exports at most ObjectId, Name
 * and the name flags. getPropertyNames lists the same keys in the order exportProperties emits
 * them.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRole;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumRole extends PgGPlumBaseRole {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROLE;
  }

  /**
   * A role's parent is the root itself, so the root and parent lookups resolve to the same object,
   * or both give null.
   */
  @Override
  default @Nullable GPlumRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable GPlumRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumRole> getParentFamily() {
    return null;
  }

  /**
   * No child kinds, which keeps this list in step with getFamilies, which is likewise empty.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isSuperRole() {
    return false;
  }

  @Override
  default boolean isInherit() {
    return false;
  }

  @Override
  default boolean isCreateRole() {
    return false;
  }

  @Override
  default boolean isCreateDb() {
    return false;
  }

  @Override
  default boolean isCanLogin() {
    return false;
  }

  @Override
  default long getConnectionLimit() {
    return 0;
  }

  @Override
  default @Nullable String getValidUntil() {
    return null;
  }

  @Override
  default @NotNull List<String> getConfig() {
    return Collections.emptyList();
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an unset object id, so it is left out of the export.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    @Nullable String name = getName();
    // Neither null nor the NO_NAME sentinel is exported; the sentinel is matched by reference.
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    // Boolean flags are written only when true, so to the consumer a false flag looks the same as
    // an absent one.
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    @Nullable String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    boolean superRole = isSuperRole();
    if (superRole) consumer.accept("SuperRole", PropertyConverter.export(superRole));
    boolean inherit = isInherit();
    if (inherit) consumer.accept("Inherit", PropertyConverter.export(inherit));
    boolean createRole = isCreateRole();
    if (createRole) consumer.accept("CreateRole", PropertyConverter.export(createRole));
    boolean createDb = isCreateDb();
    if (createDb) consumer.accept("CreateDb", PropertyConverter.export(createDb));
    boolean canLogin = isCanLogin();
    if (canLogin) consumer.accept("CanLogin", PropertyConverter.export(canLogin));
    // A connection limit of 0 counts as unset; a role overriding only isCanLogin to true and
    // getConnectionLimit to 5 adds CanLogin and then ConnectionLimit after ObjectId and Name.
    long connectionLimit = getConnectionLimit();
    if (connectionLimit != 0) consumer.accept("ConnectionLimit", PropertyConverter.export(connectionLimit));
    @Nullable String validUntil = getValidUntil();
    if (validUntil != null) consumer.accept("ValidUntil", PropertyConverter.export(validUntil));
    // An empty config list is skipped, and a non-empty one goes through the list-of-strings
    // converter rather than the single-value export.
    List<String> config = getConfig();
    if (!config.isEmpty()) consumer.accept("Config", PropertyConverter.exportListOfString(config));
  }

  /**
   * When a property is added or renamed, these keys and their order must match the accept calls in
   * exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList(
      "ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment",
      "SuperRole", "Inherit", "CreateRole", "CreateDb", "CanLogin", "ConnectionLimit", "ValidUntil", "Config"
    );
  }
}
