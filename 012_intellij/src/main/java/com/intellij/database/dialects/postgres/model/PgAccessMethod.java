package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PgAccessMethodType;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The access method of the model (postgres).
 */
public interface PgAccessMethod extends BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ACCESS_METHOD;
  }

  @Override
  @Nullable PgDatabase getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends PgAccessMethod> getParentFamily() {
    // An access method has no parent family.
    return null;
  }

  @Override
  default @Nullable PgDatabase getDatabase() {
    // The database is the parent itself.
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getHandler() {
    return null;
  }

  default long getHandlerId() {
    return 0L;
  }

  default long getObjectId() {
    // Long.MIN_VALUE means "no object id" here, where the other ids use 0.
    return -9223372036854775808L;
  }

  default long getStateNumber() {
    return 0L;
  }

  default @NotNull PgAccessMethodType getType() {
    return PgAccessMethodType.UNKNOWN;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each property is exported only when it differs from its default (NO_NAME, false, null, 0,
    // Long.MIN_VALUE, UNKNOWN). These checks must match the defaults above.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    String p5 = getHandler(); if (p5 != null) consumer.accept("Handler", PropertyConverter.export(p5));
    long p6 = getHandlerId(); if (p6 != 0L) consumer.accept("HandlerId", PropertyConverter.export(p6));
    long p7 = getObjectId(); if (p7 != -9223372036854775808L) consumer.accept("ObjectId", PropertyConverter.export(p7));
    long p8 = getStateNumber(); if (p8 != 0L) consumer.accept("StateNumber", PropertyConverter.export(p8));
    PgAccessMethodType p9 = getType(); if (p9 != null && p9 != PgAccessMethodType.UNKNOWN) consumer.accept("Type", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names are listed in export order; a new property goes into both lists.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Handler", "HandlerId", "ObjectId", "StateNumber", "Type");
  }
}
