/*
 * Models a named condition owned by a Db2 module, reported under the EXCEPTION object kind, and
 * exports its properties as name/value pairs. The module is the parent and also the major object,
 * and the schema is read from that module. Defaults are no comment, not published and no SQL
 * state. exportProperties writes a property only when it differs from its default, and
 * getPropertyNames lists the eight possible keys.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Condition object
 */
public interface Db2Condition
  extends Db2ModuleElement, BasicLeaf {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.EXCEPTION;
  }

  /**
   * Returns the parent unchanged, so it is null for a condition outside any module.
   */
  default @Nullable Db2Module getModule() {
    return getParent();
  }

  @Override
  @Nullable Db2Module getParent();

  /**
   * Not marked as an override here; it simply forwards to getModule.
   */
  default @Nullable Db2Module getMajorObject() {
    return getModule();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2Condition> getParentFamily() {
    return null;
  }

  /**
   * Null when there is no module, otherwise the module's own schema.
   */
  @Override
  default @Nullable Db2Schema getSchema() {
    Db2Module module = getModule();
    return module != null ? module.getSchema() : null;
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

  @Override
  default boolean isPublished() {
    return false;
  }

  /**
   * Get SQL state code associated with this condition.
   */
  default @Nullable String getSqlState() {
    // A null SQL state is the default, and export then leaves out SqlState.
    return null;
  }

  /**
   * Example: object id 42, name "c1", published true, SQL state "S", no comment and all name flags
   * false emits ObjectId, Name, Published and SqlState, in that order.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE marks an unset id, so ids such as 0 or -1 are still exported.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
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
    boolean published = isPublished();
    if (published) {
      consumer.accept("Published", PropertyConverter.export(published));
    }
    String sqlState = getSqlState();
    if (sqlState != null) {
      consumer.accept("SqlState", PropertyConverter.export(sqlState));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Published", "SqlState");
  }
}
