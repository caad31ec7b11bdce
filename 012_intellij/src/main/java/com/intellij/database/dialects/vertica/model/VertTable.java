/*
 * Models a Vertica table as a schema child that groups six child families: columns, keys, indices,
 * foreign keys, checks and projections. getFamilyKinds and getFamilies list them in matching
 * positions, so the nth kind describes the nth family. Scalar properties default to null or false,
 * and exportProperties emits them only when set, under the names that getPropertyNames gives.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicTable;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public interface VertTable extends
  VertLikeTable,
  BasicTable {

  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  @Override
  default @Nullable VertSchema getSchema() {
    return getParent();
  }

  @Override
  @Nullable VertSchema getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends VertTable> getParentFamily() {
    return null;
  }

  @Override
  @NotNull PositioningNamingFamily<@NotNull ? extends VertTableColumn> getColumns();

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends VertKey> getKeys();

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends VertIndex> getIndices();

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends VertForeignKey> getForeignKeys();

  @Override
  @NotNull NamingIdentifyingFamily<@NotNull ? extends VertCheck> getChecks();

  @NotNull NamingIdentifyingFamily<@NotNull ? extends VertProjection> getProjections();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // The order here must match getFamilies: COLUMN pairs with getColumns, and so on down to
    // PROJECTION with getProjections.
    return Arrays.asList(
      ObjectKind.COLUMN,
      ObjectKind.KEY,
      ObjectKind.INDEX,
      ObjectKind.FOREIGN_KEY,
      ObjectKind.CHECK,
      ObjectKind.PROJECTION
    );
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    // Each call wraps the current family objects in a new fixed-size list, and every getter here
    // is @NotNull, so no entry should be null.
    return Arrays.asList(
      getColumns(),
      getKeys(),
      getIndices(),
      getForeignKeys(),
      getChecks(),
      getProjections()
    );
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  @Override
  default boolean isTemporary() {
    // A table is non-temporary unless an implementation overrides this, and false is also the
    // value exportProperties omits.
    return false;
  }

  default boolean isFlex() {
    // Flex has no @Override; it defaults to false and is exported only when true.
    return false;
  }

  /*---- Export properties -------------------------------------------------------------*/

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId = getObjectId();
    // An id of Long.MIN_VALUE counts as unset and is left out.
    if (objectId != Long.MIN_VALUE) {
      consumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // Only the exact ModelConsts.NO_NAME instance is skipped, because the check uses reference
    // equality.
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
    // Temporary and Flex are boolean flags, so each appears only with the value true; false is
    // implied by its absence.
    boolean temporary = isTemporary();
    if (temporary) {
      consumer.accept("Temporary", PropertyConverter.export(temporary));
    }
    boolean flex = isFlex();
    if (flex) {
      consumer.accept("Flex", PropertyConverter.export(flex));
    }
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // The names follow the same order as the accept calls above, ending with the two table flags.
    return Arrays.asList(
      "ObjectId",
      "Name",
      "NameSurrogate",
      "NameScripted",
      "NameQuoted",
      "Comment",
      "Temporary",
      "Flex"
    );
  }
}
