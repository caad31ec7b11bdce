package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSequence;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sequence of the model (generic).
 */
public interface GenericSequence extends BasicNamedElement, BasicSequence, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SEQUENCE;
  }

  @Override
  @Nullable GenericSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends GenericSequence> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable GenericSchema getSchema() {
    return getParent();
  }

  @Override
  default @Nullable GenericDatabase getDatabase() {
    GenericSchema parent = getParent();
    return parent == null ? null : parent.getDatabase();
  }

  default @Nullable String getComment() {
    return null;
  }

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


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    SequenceIdentity p5 = getIdentity(); if (p5 != null) consumer.accept("Identity", PropertyConverter.export(p5));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Identity");
  }
}
