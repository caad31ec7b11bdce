package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseCollation;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The collation of the model (mysql).
 */
public interface MysqlCollation extends MysqlBaseCollation, BasicNamedElement, BasicLeaf {
  /**
   * Always COLLATION; implementations do not need to override this.
   */
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLLATION;
  }

  @Override
  @Nullable MysqlRoot getParent();

  @Override
  default @Nullable NamingFamily<? extends MysqlCollation> getParentFamily() {
    return null;
  }

  /**
   * Same object as getParent(), so it is null whenever the collation has no parent.
   */
  default @Nullable MysqlRoot getRoot() {
    return getParent();
  }

  default @Nullable String getCharset() {
    return null;
  }

  default @Nullable String getComment() {
    return null;
  }

  default @Nullable Boolean getDefaultForCharset() {
    return null;
  }


  /**
   * Writes only non-default values. The name is skipped only when it is the ModelConsts.NO_NAME
   * object itself, since it is compared by reference. Flags are written only when true, and the
   * other values only when non-null.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getCharset(); if (p4 != null) consumer.accept("Charset", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    Boolean p6 = getDefaultForCharset(); if (p6 != null) consumer.accept("DefaultForCharset", PropertyConverter.export(p6));
  }

  /**
   * Lists every key exportProperties can write, in the same order, including keys that are skipped
   * for a given object. Update both together.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Charset", "Comment", "DefaultForCharset");
  }
}
