/*
 * Models a PostgreSQL role in the database model, as a child of the root with no child families of
 * its own. Each attribute getter defaults to an "unset" value: false, 0, null or an empty list.
 * exportProperties reads every attribute and passes a name/value pair to the consumer only when
 * the value differs from that unset value, so an implementation that overrides nothing exports at
 * most the inherited identity fields. getPropertyNames returns the same keys in the order
 * exportProperties visits them.
 */
package com.intellij.database.dialects.postgres.model;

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

public interface PgRole extends PgGPlumBaseRole {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROLE;
  }

  @Override
  default @Nullable PgRoot getRoot() {
    // The root is simply the direct parent, so this is null whenever getParent returns null.
    return getParent();
  }

  @Override
  @Nullable PgRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgRole> getParentFamily() {
    // No parent family is reported by default, so callers get null unless an implementation
    // supplies one.
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // Roles own no child families; this list and getFamilies are both empty, keeping kinds and
    // families in step.
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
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
    // Zero means "no limit set": exportProperties skips it, so a limit of 5 produces a
    // "ConnectionLimit" entry while 0 produces none.
    return 0L;
  }

  @Override
  default @Nullable String getValidUntil() {
    return null;
  }

  @Override
  default @NotNull List<String> getConfig() {
    return Collections.emptyList();
  }

  /**
   * isReplication and isBypassRls are declared at this level rather than inherited, and
   * exportProperties visits them last, after Config.
   */
  default boolean isReplication() {
    return false;
  }

  default boolean isBypassRls() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Long.MIN_VALUE marks an object without an id, so no "ObjectId" entry is written for it.
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }

    String name = getName();
    // The check against NO_NAME uses reference identity, so only that shared constant instance
    // counts as unnamed; any other string, even one with equal text, is exported.
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }

    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    boolean superRole = isSuperRole();
    if (superRole) {
      consumer.accept("SuperRole", PropertyConverter.export(superRole));
    }
    boolean inherit = isInherit();
    if (inherit) {
      consumer.accept("Inherit", PropertyConverter.export(inherit));
    }
    boolean createRole = isCreateRole();
    if (createRole) {
      consumer.accept("CreateRole", PropertyConverter.export(createRole));
    }
    boolean createDb = isCreateDb();
    if (createDb) {
      consumer.accept("CreateDb", PropertyConverter.export(createDb));
    }
    boolean canLogin = isCanLogin();
    if (canLogin) {
      consumer.accept("CanLogin", PropertyConverter.export(canLogin));
    }
    long connectionLimit = getConnectionLimit();
    // A limit of 0 is the default and is left out; any other value, negative ones included, is
    // written.
    if (connectionLimit != 0) {
      consumer.accept("ConnectionLimit", PropertyConverter.export(connectionLimit));
    }
    String validUntil = getValidUntil();
    if (validUntil != null) {
      consumer.accept("ValidUntil", PropertyConverter.export(validUntil));
    }
    List<String> config = getConfig();
    // An empty list is treated as unset. A non-empty list goes through exportListOfString rather
    // than the single-value export.
    if (!config.isEmpty()) {
      consumer.accept("Config", PropertyConverter.exportListOfString(config));
    }
    boolean replication = isReplication();
    if (replication) {
      consumer.accept("Replication", PropertyConverter.export(replication));
    }
    boolean bypassRls = isBypassRls();
    if (bypassRls) {
      consumer.accept("BypassRls", PropertyConverter.export(bypassRls));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The order of these keys follows the order exportProperties visits the attributes, and this
    // list has 16 entries, one per attribute checked there.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SuperRole", "Inherit",
                         "CreateRole", "CreateDb", "CanLogin", "ConnectionLimit", "ValidUntil", "Config", "Replication", "BypassRls");
  }
}
