package com.intellij.database.dialects.derby.model;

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
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sequence of the model (derby).
 */
public interface DerbySequence extends BasicSequence, BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  @Nullable DerbySchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends DerbySequence> getParentFamily() {
    return null;
  }

  /**
   * The schema is the parent, so it is null when the sequence has no parent.
   */
  @Override
  default @Nullable DerbySchema getSchema() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * Null means no identity settings, and then no Identity key is exported.
   */
  default @Nullable SequenceIdentity getIdentity() {
    return null;
  }

  /**
   * The identity is the sequence's own.
   */
  @Override
  default @Nullable SequenceIdentity getSequenceIdentity() {
    return getIdentity();
  }

  /**
   * Long.MIN_VALUE marks "no object id". It is the value exportProperties tests to skip ObjectId,
   * so a different sentinel here would export a bogus id.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }


  /**
   * Keys follow getPropertyNames. ObjectId is skipped only for Long.MIN_VALUE, so an id of 0 is
   * still written.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    SequenceIdentity p5 = getIdentity(); if (p5 != null) consumer.accept("Identity", PropertyConverter.export(p5));
    long p6 = getObjectId(); if (p6 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p6));
  }

  /**
   * Same keys, same order as exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Identity", "ObjectId");
  }
}
