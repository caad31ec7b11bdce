package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sequence of the model (oracle).
 */
public interface OraSequence extends OraMajorObject, BasicSequence, BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraSequence> getParentFamily() {
    return null;
  }

  /**
   * A sequence sits directly in a schema, so the schema is the parent itself with no cast.
   */
  @Override
  default @Nullable OraSchema getSchema() {
    return getParent();
  }

  default boolean isBelongsToColumn() {
    return false;
  }

  /**
   * 0 is the default and is not exported, so an actual cache size of 0 exports the same as unset.
   */
  default int getCacheSize() {
    return 0;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  default boolean isCycled() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks an unset id; export skips only that value.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isOrdered() {
    return false;
  }

  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }


  /**
   * Booleans are written only when true, numbers only when not their default, and references only
   * when not null.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isBelongsToColumn(); if (p4) consumer.accept("BelongsToColumn", PropertyConverter.export(p4));
    int p5 = getCacheSize(); if (p5 != 0) consumer.accept("CacheSize", PropertyConverter.export(p5));
    String p6 = getComment(); if (p6 != null) consumer.accept("Comment", PropertyConverter.export(p6));
    Date p7 = getCreatedTimestamp(); if (p7 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p7));
    boolean p8 = isCycled(); if (p8) consumer.accept("Cycled", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    long p10 = getObjectId(); if (p10 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p10));
    boolean p11 = isOrdered(); if (p11) consumer.accept("Ordered", PropertyConverter.export(p11));
    SequenceIdentity p12 = getSequenceIdentity(); if (p12 != null) consumer.accept("SequenceIdentity", PropertyConverter.export(p12));
  }

  /**
   * Same names and order as the export lines above.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BelongsToColumn", "CacheSize", "Comment", "CreatedTimestamp", "Cycled", "ModifiedTimestamp", "ObjectId", "Ordered", "SequenceIdentity");
  }
}
