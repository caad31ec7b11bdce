/*
 * Describes a DB2 sequence as a leaf in the database model: it has no child families, its schema
 * is its parent, and each descriptive property falls back to an empty default unless an
 * implementation overrides it. exportProperties walks the properties in the fixed order that
 * getPropertyNames lists and hands the consumer only those whose value differs from its default,
 * so a sequence left at its defaults exports little beyond its id and name.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2Sequence extends BasicSequence, BasicMajorObject, BasicIdentifiedElement,
                                     BasicNamedElement, BasicLeaf,
                                     Db2MixinSequence {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  default @Nullable Db2Schema getSchema() {
    // The schema is simply the parent, so a sequence with no parent yields null here too.
    return getParent();
  }

  @Override
  @Nullable Db2Schema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends Db2Sequence> getParentFamily() {
    return null;
  }


  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // A leaf owns no children, so both this list and getFamilies are empty.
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
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  default int getCacheSize() {
    // Zero serves as the unset value, and exportProperties omits CacheSize when it is zero.
    return 0;
  }

  default boolean isCycling() {
    return false;
  }

  default boolean isOrdered() {
    return false;
  }

  @Override
  default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    {
      // Long.MIN_VALUE marks an unassigned id and is not exported.
      long v = getObjectId();
      if (v != Long.MIN_VALUE)
        consumer.accept("ObjectId", PropertyConverter.export(v));
    }
    {
      String v = getName();
      // This is a reference comparison: only the shared NO_NAME constant is skipped, while a
      // separate string with the same text would still be exported.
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
      SequenceIdentity v = getSequenceIdentity();
      if (v != null)
        consumer.accept("SequenceIdentity", PropertyConverter.export(v));
    }
    {
      int v = getCacheSize();
      // Example: a sequence with cache size 20 and isCycling true sends CacheSize and Cycling,
      // while Ordered, still false, is left out.
      if (v != 0)
        consumer.accept("CacheSize", PropertyConverter.export(v));
    }
    {
      boolean v = isCycling();
      if (v)
        consumer.accept("Cycling", PropertyConverter.export(v));
    }
    {
      boolean v = isOrdered();
      if (v)
        consumer.accept("Ordered", PropertyConverter.export(v));
    }
    {
      DataType v = getDataType();
      // The null check covers overrides, since the default returns the NO_DATA_TYPE placeholder,
      // which is skipped as well.
      if (v != null && v != ModelConsts.NO_DATA_TYPE)
        consumer.accept("DataType", PropertyConverter.export(v));
    }

  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The names follow the same order as the accept calls in exportProperties, so adding a
    // property means updating both.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "SequenceIdentity", "CacheSize", "Cycling", "Ordered", "DataType");
  }
}
