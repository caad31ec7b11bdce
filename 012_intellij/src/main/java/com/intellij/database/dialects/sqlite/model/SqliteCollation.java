/*
 * Models an SQLite collation as a named leaf owned by the model root, with no child families and
 * no comment. exportProperties writes the name and any name flags that are true to a consumer, in
 * the same order getPropertyNames lists them.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteCollation extends BasicNamedElement, BasicLeaf {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.COLLATION;
  }

  @Nullable
  default SqliteRoot getRoot() {
    // getRoot is a typed alias for getParent and is null when the collation has no parent.
    return getParent();
  }

  @Override
  @Nullable
  SqliteRoot getParent();

  @Override
  @Nullable
  default NamingFamily<? extends SqliteCollation> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  default List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  default List<? extends Family<? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  @Nullable
  default String getComment() {
    // Always null by default, so the Comment entry in exportProperties is skipped unless an
    // implementation overrides this.
    return null;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String nameProp = getName();
    // This is an identity comparison, so only the NO_NAME constant is filtered, and a null name is
    // skipped too. For a collation named nocase, Name is the only entry written unless a flag is
    // set.
    if (nameProp != null && nameProp != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(nameProp));
    }
    boolean nameSurrogateProp = isNameSurrogate();
    if (nameSurrogateProp) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogateProp));
    }
    boolean nameScriptedProp = isNameScripted();
    if (nameScriptedProp) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScriptedProp));
    }
    boolean nameQuotedProp = isNameQuoted();
    if (nameQuotedProp) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuotedProp));
    }
    String commentProp = getComment();
    if (commentProp != null) {
      consumer.accept("Comment", PropertyConverter.export(commentProp));
    }
  }

  @Override
  @NotNull
  default List<String> getPropertyNames() {
    // Five names, matching the five possible calls to consumer.accept above.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment");
  }
}
