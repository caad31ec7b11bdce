/*
 * Models a check constraint that belongs to a Greenplum type definition. By default, getParent
 * supplies the owning type, and the major object and schema are both reached through it. Other
 * defaults report unset values (state number 0, null comment and predicate) that an implementation
 * may override. exportProperties emits only the values that differ from those unset markers, and
 * it emits them in the order that getPropertyNames lists.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeCheck;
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

public interface GPlumDefTypeCheck extends PgGPlumBaseDefTypeCheck {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.CHECK;
  }

  /**
   * The parent is the owning type, so a check without a parent gives null here and in
   * getMajorObject and getSchema.
   */
  @Override
  default @Nullable GPlumDefType getDefType() {
    return getParent();
  }

  @Override
  @Nullable GPlumDefType getParent();

  @Override
  default @Nullable GPlumDefType getMajorObject() {
    return getDefType();
  }

  /**
   * Gives no parent family, so callers must handle null instead of relying on a family to locate
   * this check.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends GPlumDefTypeCheck> getParentFamily() {
    return null;
  }

  /**
   * Asks the owning type for its schema, and returns null instead of throwing when the check is
   * detached.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    GPlumDefType defType = getDefType();
    return defType == null ? null : defType.getSchema();
  }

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

  /**
   * Zero is the unset state number and is skipped on export, so this default adds nothing to the
   * exported properties.
   */
  @Override
  default long getStateNumber() {
    return 0;
  }

  /**
   * A null predicate is left out of the export, so the constraint text appears only when an
   * implementation supplies it.
   */
  @Override
  default @Nullable String getPredicate() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks a missing object id, and the id is exported only when it differs from
   * that value. For example, an implementation returning id 42, name "positive", predicate "VALUE
   * > 0", false name flags, a null comment and state number 0 emits exactly ObjectId, Name and
   * Predicate, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectIdPropertyValue = getObjectId();
    if (objectIdPropertyValue != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectIdPropertyValue));
    }
    String namePropertyValue = getName();
    if (namePropertyValue != null && namePropertyValue != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(namePropertyValue));
    }
    boolean nameSurrogatePropertyValue = isNameSurrogate();
    if (nameSurrogatePropertyValue) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogatePropertyValue));
    }
    boolean nameScriptedPropertyValue = isNameScripted();
    if (nameScriptedPropertyValue) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedPropertyValue));
    }
    boolean nameQuotedPropertyValue = isNameQuoted();
    if (nameQuotedPropertyValue) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedPropertyValue));
    }
    String commentPropertyValue = getComment();
    if (commentPropertyValue != null) {
      consumer.accept("Comment", PropertyConverter.export(commentPropertyValue));
    }
    long stateNumberPropertyValue = getStateNumber();
    if (stateNumberPropertyValue != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(stateNumberPropertyValue));
    }
    String predicatePropertyValue = getPredicate();
    if (predicatePropertyValue != null) {
      consumer.accept("Predicate", PropertyConverter.export(predicatePropertyValue));
    }
  }

  /**
   * Lists all eight keys in export order. Arrays.asList makes this list fixed-size, and a new list
   * is built on each call.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    List<String> availableProperties = Arrays.asList("ObjectId",
                                                     "Name",
                                                     "NameSurrogate",
                                                     "NameScripted",
                                                     "NameQuoted",
                                                     "Comment",
                                                     "StateNumber",
                                                     "Predicate");
    return availableProperties;
  }
}
