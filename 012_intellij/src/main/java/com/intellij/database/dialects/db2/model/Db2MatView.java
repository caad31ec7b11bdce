/*
 * Describes a DB2 materialized view whose parent is its schema and whose only child family is its
 * columns. The comment, system flag and source text length default to null, false and zero.
 * exportProperties sends each value that differs from its default to a consumer, under the keys
 * that getPropertyNames lists.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMatView;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2MatView extends Db2LikeTable, BasicMatView, Db2SourceAware {
  @Override
  default @NotNull ObjectKind getKind() { return ObjectKind.MAT_VIEW; }

  /**
   * Returns schema view in.
   */
  @Override
  default @Nullable Db2Schema getSchema() { return getParent(); }

  /**
   * Narrowed to Db2Schema so that getSchema can return the parent directly; this may be null.
   */
  @Override
  @Nullable Db2Schema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends Db2MatView> getParentFamily() { return null; }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends Db2MatViewColumn> getColumns();

  /**
   * COLUMN is the only kind, which matches the single family that getFamilies returns.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() { return Collections.singletonList(ObjectKind.COLUMN); }

  /**
   * Position-matched with getFamilyKinds: entry zero is the column family for COLUMN.
   */
  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() { return Collections.singletonList(getColumns()); }

  @Override
  default @Nullable String getComment() { return null; }

  @Override
  default boolean isSystem() { return false; }

  @Override
  default int getSourceTextLength() { return 0; }

  /**
   * Skips a null name or the NO_NAME constant itself (compared by reference), false flags, a null
   * comment and a zero source length. For example, a named view with source length 120 yields Name
   * and SourceTextLength.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String name = getName();
    if (name != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    if (nameSurrogate) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }
    boolean system = isSystem();
    if (system) {
      consumer.accept("System", PropertyConverter.export(system));
    }
    int sourceTextLength = getSourceTextLength();
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
  }

  /**
   * Lists the seven keys in the order exportProperties uses them; the two methods must change
   * together.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "System", "SourceTextLength");
  }
}
