/*
 * Describes a MariaDB collation as a direct child of the model root, with no child families. The
 * comment, charset and default-for-charset flag all start out null. exportProperties emits the
 * name flags that are true and the attributes that are non-null, in getPropertyNames order.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseCollation;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MariaCollation extends MysqlBaseCollation {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLLATION;
  }

  /**
   * The root is the parent itself, narrowed to MariaRoot by the redeclaration below.
   */
  @Override
  default @Nullable MariaRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable MariaRoot getParent();

  @Override
  default @Nullable NamingFamily<? extends @NotNull MariaCollation> getParentFamily() {
    return null;
  }

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default @Nullable String getCharset() {
    return null;
  }

  /**
   * A boxed Boolean, so null means the value is unset and is kept apart from false.
   */
  @Override
  default @Nullable Boolean getDefaultForCharset() {
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = this.getName();
    if (name != null && name != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate = this.isNameSurrogate();
    if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted = this.isNameScripted();
    if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted = this.isNameQuoted();
    if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment = this.getComment();
    if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
    String charset = this.getCharset();
    if (charset != null) consumer.accept("Charset", PropertyConverter.export(charset));
    Boolean defaultForCharset = this.getDefaultForCharset();
    // Unboxed only after the null check, so a false value is still exported, unlike the primitive
    // name flags above, which are exported only when true.
    if (defaultForCharset != null) consumer.accept("DefaultForCharset", PropertyConverter.export(defaultForCharset.booleanValue()));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every key exportProperties can emit, in the same order, so the two must be changed
    // together.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Charset", "DefaultForCharset");
  }
}
