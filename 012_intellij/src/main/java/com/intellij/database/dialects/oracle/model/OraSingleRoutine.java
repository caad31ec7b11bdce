package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasRoutine;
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
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The routine of the model (oracle).
 */
public interface OraSingleRoutine extends OraRoutine, OraMajorObject, OraSourceAware, BasicRoutine, BasicOverloadable, BasicMajorObject, BasicNamedElement, BasicIdentifiedElement {
  /**
   * Shares ObjectKind.ROUTINE with OraPackageRoutine; this one has a schema as its direct parent.
   */
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.ROUTINE;
  }

  @Override
  @Nullable OraSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraSingleRoutine> getParentFamily() {
    return null;
  }

  /**
   * The schema is the parent itself, with no cast.
   */
  @Override
  default @Nullable OraSchema getSchema() {
    return getParent();
  }

  @NotNull PositioningNamingFamily<? extends OraArgument> getArguments();

  /**
   * Index-aligned with getFamilies: ARGUMENT pairs with getArguments().
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.ARGUMENT);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  /**
   * Returns an empty set, never null; exportProperties calls isEmpty() without a null check, so an
   * override must not return null.
   */
  default @NotNull Set<Long> getDependsOnIds() {
    return Collections.emptySet();
  }

  default boolean isDeterministic() {
    return false;
  }

  default @NotNull List<SourceError> getErrors() {
    return Collections.emptyList();
  }

  default boolean isInvalid() {
    return false;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  default boolean isObfuscated() {
    return false;
  }

  /**
   * Long.MIN_VALUE marks an unset id and is not exported.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default @NotNull DasRoutine.Kind getRoutineKind() {
    return DasRoutine.Kind.NONE;
  }

  default int getSourceTextLength() {
    return 0;
  }


  /**
   * Only non-default values are written. DependsOnIds goes through exportSetOfLong and is skipped
   * when empty; RoutineKind is skipped when null or NONE.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    Date p5 = getCreatedTimestamp(); if (p5 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p5));
    Set<Long> p6 = getDependsOnIds(); if (!p6.isEmpty()) consumer.accept("DependsOnIds", PropertyConverter.exportSetOfLong(p6));
    boolean p7 = isDeterministic(); if (p7) consumer.accept("Deterministic", PropertyConverter.export(p7));
    boolean p8 = isInvalid(); if (p8) consumer.accept("Invalid", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    boolean p10 = isObfuscated(); if (p10) consumer.accept("Obfuscated", PropertyConverter.export(p10));
    long p11 = getObjectId(); if (p11 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p11));
    DasRoutine.Kind p12 = getRoutineKind(); if (p12 != null && p12 != DasRoutine.Kind.NONE) consumer.accept("RoutineKind", PropertyConverter.export(p12));
    int p13 = getSourceTextLength(); if (p13 != 0) consumer.accept("SourceTextLength", PropertyConverter.export(p13));
  }

  /**
   * Property names in declaration order; keep in step when adding export lines.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CreatedTimestamp", "DependsOnIds", "Deterministic", "Errors", "Invalid", "ModifiedTimestamp", "Obfuscated", "ObjectId", "RoutineKind", "SourceTextLength");
  }
}
