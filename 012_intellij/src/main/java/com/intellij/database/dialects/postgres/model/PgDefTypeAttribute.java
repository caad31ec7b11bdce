/*
 * Describes one attribute of a Postgres user-defined type. Its parent, def type and major object
 * all resolve to the same parent, and its schema is taken from that parent's schema. It has no
 * child families. exportProperties writes the position, name data, comment and data type, skipping
 * any that hold their default.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeAttribute;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface represents type attribute in Postgres model.
 */
public interface PgDefTypeAttribute extends PgGPlumBaseDefTypeAttribute {
  @Override
  public default @NotNull ObjectKind getKind() {
    return ObjectKind.OBJECT_ATTRIBUTE;
  }

  @Override
  public default @Nullable PgDefType getDefType() {
    // getDefType and getMajorObject both end at getParent, so overriding getParent changes all
    // three.
    return getParent();
  }

  @Override
  public @Nullable PgDefType getParent();

  @Override
  public default @Nullable PgDefType getMajorObject() {
    return getDefType();
  }

  @Override
  public default @Nullable PositioningNamingFamily<? extends @NotNull PgDefTypeAttribute> getParentFamily() {
    return null;
  }

  @Override
  public default @Nullable PgSchema getSchema() {
    // This walks up one level; an attribute without a parent type has no schema rather than
    // throwing.
    PgDefType defType = getDefType();
    return defType != null ? defType.getSchema() : null;
  }

  @Override
  public default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  public default @NotNull List<? extends @NotNull Family<? extends @NotNull BasicElement>> getFamilies() {
    List<Family<? extends @NotNull BasicElement>> families = Collections.emptyList();
    return families;
  }

  @Override
  public default short getPosition() {
    // Zero is both the default and the export sentinel, so a position of 0 is never written, while
    // a position of 3 is.
    return 0;
  }

  @Override
  public default @Nullable String getComment() {
    return null;
  }

  @Override
  public default @NotNull DataType getDataType() {
    return ModelConsts.NO_DATA_TYPE;
  }

  @Override
  public default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    short position;
    // Attributes export Position first, in place of ObjectId, which this exporter never writes.
    if ((position = getPosition()) != 0) {
      consumer.accept("Position", PropertyConverter.export(position));
    }

    String name;
    // The reference comparison means only the NO_NAME constant itself is skipped.
    if ((name = getName()) != null && name != ModelConsts.NO_NAME) {
      consumer.accept("Name", PropertyConverter.export(name));
    }

    boolean nameSurrogate;
    if ((nameSurrogate = isNameSurrogate())) {
      consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }

    boolean nameScripted;
    if ((nameScripted = isNameScripted())) {
      consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }

    boolean nameQuoted;
    if ((nameQuoted = isNameQuoted())) {
      consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }

    String comment;
    if ((comment = getComment()) != null) {
      consumer.accept("Comment", PropertyConverter.export(comment));
    }

    DataType dataType;
    // Only a real data type is written: null and the NO_DATA_TYPE constant, compared by reference,
    // are both skipped.
    if ((dataType = getDataType()) != null && dataType != ModelConsts.NO_DATA_TYPE) {
      consumer.accept("DataType", PropertyConverter.export(dataType));
    }
  }

  @Override
  public default @NotNull List<String> getPropertyNames() {
    // These keys follow the same order as the accept calls above and must change with them.
    return Arrays.asList("Position", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "DataType");
  }
}
