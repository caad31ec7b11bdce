/*
 * Models a DB2 synonym as a named leaf under a schema, whose target is described by a schema name,
 * an object kind and an object name. Every target field defaults to empty (null names,
 * ObjectKind.NONE), and exportProperties reports to the consumer, in getPropertyNames order, only
 * the properties that carry a non-default value.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSynonym;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Synonym extends BasicSynonym, BasicIdentifiedElement,
                                   BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SYNONYM;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // The schema is the parent, and getParent is abstract, so every implementation supplies it.
    return getParent();
  }

  @Override
  @Nullable Db2Schema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2Synonym> getParentFamily() {
    return null;
  }


  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A synonym has no children, so it reports no family kinds and no families.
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
  default @Nullable String getTargetSchemaName() {
    return null;
  }

  @Override
  default @NotNull ObjectKind getTargetObjectKind() {
    // NONE stands for an unknown target kind and is not exported.
    return ObjectKind.NONE;
  }

  @Override
  default @Nullable String getTargetObjectName() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      long v = getObjectId();
      // An id of Long.MIN_VALUE means none has been assigned, so ObjectId is omitted.
      if (v != Long.MIN_VALUE)
        consumer.accept("ObjectId", PropertyConverter.export(v));
    }
    {
      String v = getName();
      // NO_NAME is compared by reference, so only that very constant suppresses the Name entry.
      if (v != null && v != ModelConsts.NO_NAME)
        consumer.accept("Name", PropertyConverter.export(v));
    }
    {
      boolean v = isNameSurrogate();
      if (v)
        consumer.accept("NameSurrogate", PropertyConverter.export(v));
    }
    {
      boolean v = isNameScripted();
      if (v)
        consumer.accept("NameScripted", PropertyConverter.export(v));
    }
    {
      boolean v = isNameQuoted();
      if (v)
        consumer.accept("NameQuoted", PropertyConverter.export(v));
    }
    {
      String v = getComment();
      if (v != null)
        consumer.accept("Comment", PropertyConverter.export(v));
    }
    {
      String v = getTargetSchemaName();
      // The target fields are checked independently: a synonym with only TargetObjectName set
      // exports that name without TargetSchemaName or TargetObjectKind.
      if (v != null)
        consumer.accept("TargetSchemaName", PropertyConverter.export(v));
    }
    {
      ObjectKind v = getTargetObjectKind();
      // Both null and NONE count as unset, so an override returning null never reaches
      // PropertyConverter.
      if (v != null && v != ObjectKind.NONE)
        consumer.accept("TargetObjectKind", PropertyConverter.export(v));
    }
    {
      String v = getTargetObjectName();
      if (v != null)
        consumer.accept("TargetObjectName", PropertyConverter.export(v));
    }

  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists the nine properties in the order exportProperties checks them.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "TargetSchemaName", "TargetObjectKind", "TargetObjectName");
  }
}
