package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The routine of the model (cassandra).
 */
public interface CassFunction extends CassRoutine, CassSourceAware, BasicIdentifiedElement, BasicRoutine, BasicOverloadable, BasicMajorObject, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @Nullable CassSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends CassFunction> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable CassSchema getSchema() {
    return getParent();
  }

  /**
   * Arguments are the only child family of a function.
   */
  @NotNull PositioningNamingFamily<? extends CassArgument> getArguments();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // One kind, matching the single arguments family returned by getFamilies.
    return Arrays.asList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  /**
   * False by default and exported only when true, so a missing CalledOnNullInput reads as false.
   */
  default boolean isCalledOnNullInput() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getLanguage() {
    return null;
  }

  /**
   * Long.MIN_VALUE is the unset id, and export drops exactly this value.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  /**
   * Zero is the unset length. Export drops it, so an empty source and an unknown length look the
   * same.
   */
  default int getSourceTextLength() {
    return 0;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Every property is written only when it differs from the default its getter returns; NO_NAME
    // is matched by identity.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isCalledOnNullInput(); if (p4) consumer.accept("CalledOnNullInput", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    String p6 = getLanguage(); if (p6 != null) consumer.accept("Language", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p7));
    int p8 = getSourceTextLength(); if (p8 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p8));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Keep in the same order as the keys written by exportProperties.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "CalledOnNullInput", "Comment", "Language", "ObjectId", "SourceTextLength");
  }
}
