package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMateDatabase;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The database of the model (mssql).
 */
public interface MsDatabase extends BasicMateDatabase, BasicIdentifiedElement, BasicNamedElement {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATABASE;
  }

  @Override
  @Nullable MsRoot getParent();

  /**
   * The element of this database with the given object id; null where none has it.
   */
  @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId);

  /**
   * Same as getParent, so it is null while the database has no parent root.
   */
  default @Nullable MsRoot getRoot() {
    return getParent();
  }

  @Override
  default @Nullable NamingIdentifyingFamily<? extends MsDatabase> getParentFamily() {
    return null;
  }

  @NotNull NamingIdentifyingFamily<? extends MsSchema> getSchemas();

  /**
   * Kept in step with getFamilies: the one kind, SCHEMA, for the one family, the schemas.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.SCHEMA);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getSchemas());
  }

  default @Nullable String getCollation() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default boolean isCurrent() {
    return false;
  }

  default @Nullable String getFingerprint() {
    return null;
  }

  /**
   * Long.MIN_VALUE means no object id, and export leaves it out. 0 is a real id and is exported.
   */
  default long getObjectId() {
    return Long.MIN_VALUE;
  }

  default boolean isVisible() {
    return false;
  }


  /**
   * Writes only properties that differ from their defaults, so a new database exports nothing
   * beyond what was set.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // An identity check: only the NO_NAME instance itself is skipped. An equal string made
    // elsewhere is still written.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getCollation(); if (p4 != null) consumer.accept("Collation", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    boolean p6 = isCurrent(); if (p6) consumer.accept("Current", PropertyConverter.export(p6));
    String p7 = getFingerprint(); if (p7 != null) consumer.accept("Fingerprint", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    boolean p9 = isVisible(); if (p9) consumer.accept("Visible", PropertyConverter.export(p9));
  }

  /**
   * Same names in the same order as exportProperties writes them. A new property belongs in both.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Collation", "Comment", "Current", "Fingerprint", "ObjectId", "Visible");
  }
}
