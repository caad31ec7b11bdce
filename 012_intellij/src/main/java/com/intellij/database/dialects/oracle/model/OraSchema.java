package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The schema of the model (oracle).
 */
public interface OraSchema extends BasicSchema, OraCatalogObject, BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.SCHEMA;
  }

  /**
   * The root is the direct parent; getRoot returns the same value.
   */
  @Override
  @Nullable OraRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraSchema> getParentFamily() {
    return null;
  }

  default @Nullable OraRoot getRoot() {
    return getParent();
  }

  @NotNull NamingIdentifyingFamily<? extends OraSequence> getSequences();

  @NotNull NamingIdentifyingFamily<? extends OraCluster> getClusters();

  @NotNull NamingIdentifyingFamily<? extends OraTable> getTables();

  @NotNull NamingIdentifyingFamily<? extends OraView> getViews();

  @NotNull NamingIdentifyingFamily<? extends OraMatView> getMatViews();

  @NotNull NamingIdentifyingFamily<? extends OraPackage> getPackages();

  @NotNull NamingIdentifyingFamily<? extends OraObjectType> getObjectTypes();

  @NotNull NamingIdentifyingFamily<? extends OraCollectionType> getCollectionTypes();

  @NotNull NamingIdentifyingFamily<? extends OraSingleRoutine> getRoutines();

  @NotNull NamingIdentifyingFamily<? extends OraSynonym> getSynonyms();

  /**
   * Ten kinds, index-aligned with the ten families in getFamilies; insert or reorder in both
   * together.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.CLUSTER, ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.PACKAGE, ObjectKind.OBJECT_TYPE, ObjectKind.COLLECTION_TYPE, ObjectKind.ROUTINE, ObjectKind.SYNONYM);
  }

  /**
   * Order must match getFamilyKinds exactly, for example index 5 is PACKAGE and getPackages().
   */
  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSequences(), getClusters(), getTables(), getViews(), getMatViews(), getPackages(), getObjectTypes(), getCollectionTypes(), getRoutines(), getSynonyms());
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * 0 is the default hash and is not exported.
   */
  default long getCommentsHash() {
    return 0L;
  }

  default @Nullable Date getCreatedTimestamp() {
    return null;
  }

  /**
   * Only a true value is exported.
   */
  default boolean isCurrent() {
    return false;
  }

  default @Nullable Date getIntrospectionTimestamp() {
    return null;
  }

  default @Nullable Date getModifiedTimestamp() {
    return null;
  }

  /**
   * Long.MIN_VALUE marks an unset id, leaving 0 and other negatives free as real ids; export skips
   * only this marker.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isVisible() {
    return false;
  }


  /**
   * Each property is written only when it differs from its default: null, false, 0L or
   * Long.MIN_VALUE are skipped.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    long p5 = getCommentsHash(); if (p5 != 0L) consumer.accept("CommentsHash", PropertyConverter.export(p5));
    Date p6 = getCreatedTimestamp(); if (p6 != null) consumer.accept("CreatedTimestamp", PropertyConverter.export(p6));
    boolean p7 = isCurrent(); if (p7) consumer.accept("Current", PropertyConverter.export(p7));
    Date p8 = getIntrospectionTimestamp(); if (p8 != null) consumer.accept("IntrospectionTimestamp", PropertyConverter.export(p8));
    Date p9 = getModifiedTimestamp(); if (p9 != null) consumer.accept("ModifiedTimestamp", PropertyConverter.export(p9));
    long p10 = getObjectId(); if (p10 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p10));
    boolean p11 = isVisible(); if (p11) consumer.accept("Visible", PropertyConverter.export(p11));
  }

  /**
   * Same names and order as the export lines above; keep both lists in step.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "CommentsHash", "CreatedTimestamp", "Current", "IntrospectionTimestamp", "ModifiedTimestamp", "ObjectId", "Visible");
  }
}
