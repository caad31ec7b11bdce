/*
 * Describes a read-only DB2 module, reported as ObjectKind.PACKAGE, that groups type definitions,
 * variables, routines and conditions under an optional schema. getFamilyKinds and getFamilies list
 * the four child families in matching order, so the kind at each index names the family at the
 * same index. exportProperties writes the module's scalar properties to a consumer and omits those
 * at their default values. getPropertyNames lists the keys that exportProperties can write.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Module extends BasicMajorObject, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.PACKAGE;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // Parent and schema are the same object and may both be null.
    return getParent();
  }

  @Override
  @Nullable Db2Schema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2Module> getParentFamily() {
    return null;
  }

  @NotNull NamingIdentifyingFamily<@NotNull ? extends Db2ModuleDefType> getDefTypes();
  @NotNull NamingIdentifyingFamily<@NotNull ? extends Db2ModuleVariable> getVariables();
  @NotNull NamingIdentifyingFamily<@NotNull ? extends Db2ModuleRoutine> getRoutines();
  @NotNull NamingIdentifyingFamily<@NotNull ? extends Db2Condition> getConditions();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    final List _list = Arrays.asList(ObjectKind.OBJECT_TYPE, ObjectKind.VARIABLE, ObjectKind.ROUTINE, ObjectKind.EXCEPTION);
    return (List<ObjectKind>)_list;
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    final List _list = Arrays.asList((Family)getDefTypes(), (Family)getVariables(), (Family)getRoutines(), (Family)getConditions());
    return (List<@NotNull ? extends Family<@NotNull ? extends BasicElement>>)_list;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
    final long objectId_ = getObjectId();
    if (objectId_ != Long.MIN_VALUE) {
      _consumer.accept("ObjectId", PropertyConverter.export(objectId_));
    }
    final String name_ = getName();
    // The NO_NAME check compares references, so only that exact constant instance is skipped.
    if (name_ != null && name_ != ModelConsts.NO_NAME) {
      _consumer.accept("Name", PropertyConverter.export(name_));
    }
    final boolean nameSurrogate_ = isNameSurrogate();
    if (nameSurrogate_) {
      _consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate_));
    }
    final boolean nameScripted_ = isNameScripted();
    if (nameScripted_) {
      _consumer.accept("NameScripted", PropertyConverter.export(nameScripted_));
    }
    final boolean nameQuoted_ = isNameQuoted();
    if (nameQuoted_) {
      _consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted_));
    }
    final String comment_ = getComment();
    if (comment_ != null) {
      _consumer.accept("Comment", PropertyConverter.export(comment_));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    final List _list = Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment");
    return (List<String>)_list;
  }
}
