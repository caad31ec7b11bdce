/*
 * Describes a sequence in the Greenplum database model as an interface whose default methods give
 * each sequence attribute an empty value: null, zero or false. exportProperties reads every
 * attribute through its getter and passes it to the consumer only when it differs from that empty
 * value, so an implementation that overrides a getter changes what gets exported. getPropertyNames
 * returns the same fourteen names in the order exportProperties writes them. The schema is simply
 * the parent, and a sequence reports no child families.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumSequence extends PgGPlumBaseSequence {
  @Override
  @NotNull
  default ObjectKind getKind() { return ObjectKind.SEQUENCE; }

  @Override
  @Nullable
  default GPlumSchema getSchema() {
    // A sequence sits directly under its schema, so the schema is the parent itself and is null
    // whenever the parent is null.
    return getParent();
  }

  @Override
  @Nullable
  GPlumSchema getParent();

  @Override
  @Nullable
  default NamingIdentifyingFamily<? extends GPlumSequence> getParentFamily() {
    // No parent family is reported by default; an implementation must override this to supply one.
    return null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    // Kept in step with getFamilies, which is also empty: a sequence has no child element kinds to
    // list.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    return null;
  }

  @Override
  default long getStateNumber() {
    // Zero doubles as the unset value, so exportProperties omits StateNumber whenever this returns
    // 0.
    return 0;
  }

  @Override
  @Nullable
  default String getOwner() {
    return null;
  }

  @Override
  default boolean isFaceless() {
    return false;
  }

  @Override
  @Nullable
  default SequenceIdentity getSequenceIdentity() {
    return null;
  }

  @Override
  default boolean isCycled() {
    return false;
  }

  @Override
  default long getCacheSize() {
    // Example: an override returning 20 makes exportProperties write CacheSize, while the default
    // 0 is skipped, so a real cache size of zero cannot be told apart from an unset one.
    return 0;
  }

  @Override
  @Nullable
  default String getDataType() {
    return null;
  }

  @Override
  default boolean isOwnedByColumn() {
    return false;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long pObjectId = getObjectId();
    // Long.MIN_VALUE, not zero, is the value treated as absent for the object id, so an id of 0 is
    // still exported.
    if (pObjectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(pObjectId));
    }
    String pName = getName();
    // The NO_NAME test uses != on references, so only that exact constant instance is skipped; an
    // equal string built elsewhere would still be written.
    if (pName != null && pName != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(pName));
    }
    boolean pNameSurrogate = isNameSurrogate();
    if (pNameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(pNameSurrogate));
    }
    boolean pNameScripted = isNameScripted();
    if (pNameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(pNameScripted));
    }
    boolean pNameQuoted = isNameQuoted();
    if (pNameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(pNameQuoted));
    }
    String pComment = getComment();
    if (pComment != null) {
      consumer.accept("Comment", PropertyConverter.export(pComment));
    }
    long pStateNumber = getStateNumber();
    if (pStateNumber != 0) {
      consumer.accept("StateNumber", PropertyConverter.export(pStateNumber));
    }
    String pOwner = getOwner();
    if (pOwner != null) {
      consumer.accept("Owner", PropertyConverter.export(pOwner));
    }
    boolean pFaceless = isFaceless();
    if (pFaceless) {
      consumer.accept("Faceless", PropertyConverter.export(pFaceless));
    }
    SequenceIdentity pSequenceIdentity = getSequenceIdentity();
    if (pSequenceIdentity != null) {
      // SequenceIdentity goes through its own PropertyConverter.export overload, chosen by the
      // static type of the argument.
      consumer.accept("SequenceIdentity", PropertyConverter.export(pSequenceIdentity));
    }
    boolean pCycled = isCycled();
    if (pCycled) {
      consumer.accept("Cycled", PropertyConverter.export(pCycled));
    }
    long pCacheSize = getCacheSize();
    if (pCacheSize != 0) {
      consumer.accept("CacheSize", PropertyConverter.export(pCacheSize));
    }
    String pDataType = getDataType();
    if (pDataType != null) {
      consumer.accept("DataType", PropertyConverter.export(pDataType));
    }
    boolean pOwnedByColumn = isOwnedByColumn();
    if (pOwnedByColumn) {
      consumer.accept("OwnedByColumn", PropertyConverter.export(pOwnedByColumn));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Same names and same order as the consumer calls in exportProperties; a property added there
    // needs a matching entry here.
    return Arrays.asList("ObjectId",
                         "Name",
                         "NameSurrogate",
                         "NameScripted",
                         "NameQuoted",
                         "Comment",
                         "StateNumber",
                         "Owner",
                         "Faceless",
                         "SequenceIdentity",
                         "Cycled",
                         "CacheSize",
                         "DataType",
                         "OwnedByColumn");
  }
}
