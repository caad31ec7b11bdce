/*
 * Describes a Vertica sequence in the database model as a leaf whose parent is a schema and which
 * owns no child families. Most getters are defaults that return empty values (null, false or 0),
 * and an implementation overrides them with loaded data. exportProperties goes through the same
 * fixed names that getPropertyNames returns. It passes each one to the consumer only when its
 * value differs from that empty default, so an unset property never reaches the output.
 */
package com.intellij.database.dialects.vertica.model;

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

@SuppressWarnings({"unused", "SortedImports"})
public interface VertSequence extends 
  BasicSequence, 
  BasicMajorObject, 
  BasicIdentifiedElement, 
  BasicNamedElement, 
  BasicLeaf, 
  VertMixinSequence {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  default @Nullable VertSchema getSchema() {
    // The schema is simply the parent, so a sequence with no parent yields null here as well.
    return getParent();
  }

  @Override
  @Nullable VertSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends VertSequence> getParentFamily() {
    // Null here, together with the empty family lists below, marks the sequence as a leaf with
    // nothing nested beneath it.
    return null;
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
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return null;
  }

  /*---- Mixin providers ---------------------------------------------------------------*/

  default boolean isCycled() { return false; }

  // Zero means no cache size was recorded, and exportProperties treats it as absent.
  default long getCacheSize() { return 0L; }

  // Zero stands for no owning table and is likewise left out on export.
  default long getOwnerTableId() { return 0L; }


  //---- Export properties -----------------------------------------------------------------------//

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE is the value treated as an unset id, so it is not exported.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // The name is compared with ModelConsts.NO_NAME by reference, so only that exact constant
    // instance is skipped.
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
    SequenceIdentity sequenceIdentity = getSequenceIdentity();
    if (sequenceIdentity != null) {
      consumer.accept("SequenceIdentity", PropertyConverter.export(sequenceIdentity));
    }
    boolean cycled = isCycled();
    if (cycled) {
      consumer.accept("Cycled", PropertyConverter.export(cycled));
    }
    long cacheSize = getCacheSize();
    // For example, a cache size of 20 is exported as CacheSize, while 0 is dropped, so a real zero
    // and an unset value look the same afterwards.
    if (cacheSize != 0) {
      consumer.accept("CacheSize", PropertyConverter.export(cacheSize));
    }
    long ownerTableId = getOwnerTableId();
    if (ownerTableId != 0) {
      consumer.accept("OwnerTableId", PropertyConverter.export(ownerTableId));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Keep these names and their order matched to the accept calls in exportProperties; the list
    // names every property, including ones the export skipped.
    return Arrays.asList(
      "ObjectId",
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "SequenceIdentity",
      "Cycled",
      "CacheSize",
      "OwnerTableId"
    );
  }
}
