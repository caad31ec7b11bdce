/*
 * Describes a DB2 role as a leaf model element with a name and an object id, placed directly under
 * a Db2Root. It declares no child families. Its property export writes only values that differ
 * from their defaults, using the same keys that getPropertyNames lists, in the same order.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Role extends BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROLE;
  }

  /**
   * Typed shortcut to getParent; it is null whenever the parent is null.
   */
  default @Nullable Db2Root getRoot() {
    return getParent();
  }

  @Override
  @Nullable Db2Root getParent();

  /**
   * Null by default, so a role reports no owning family unless an implementation overrides this.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<? extends @NotNull Db2Role> getParentFamily() {
    return null;
  }

  /**
   * A role has no child kinds and no families, as fits a leaf. Both lists are empty and cannot be
   * modified.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  /**
   * Each property reaches the consumer only when it is set. An id of Long.MIN_VALUE counts as
   * unset. A null name, or the ModelConsts.NO_NAME marker, is skipped. False flags are skipped,
   * and so is a null comment. Because getComment defaults to null, Comment is exported only when
   * an implementation overrides it.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
  }

  /**
   * Must stay in step with exportProperties: the same keys in the same order.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment");
  }
}
