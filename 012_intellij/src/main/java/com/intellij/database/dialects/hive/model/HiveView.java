/*
 * Describes a Hive view in the database model, parented directly by a schema and owning key and
 * column families. getFamilyKinds and getFamilies return parallel lists, pairing KEY with getKeys
 * and COLUMN with getColumns, and implementations supply both families. exportProperties sends the
 * consumer only the attributes that differ from the defaults declared here: no comment, no
 * properties and a source text length of zero.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.dialects.hivebase.model.HiveBaseView;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValue;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.families.PositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveView extends HiveLikeTable, @NotNull HiveBaseView {
  @Override
  @NotNull
  default ObjectKind getKind() {
    return ObjectKind.VIEW;
  }


  @Override
  default @Nullable HiveSchema getSchema() {
    // A view sits directly under its schema, so the schema is the parent itself.
    return getParent();
  }


  @Override
  @Nullable HiveSchema getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends HiveView> getParentFamily() {
    return null;
  }

  @Override
  @NotNull
  NamingFamily<@NotNull ? extends HiveKey> getKeys();

  @Override
  @NotNull
  PositioningNamingFamily<@NotNull ? extends HiveViewColumn> getColumns();

  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    // The order here must line up with getFamilies, so that the kind at each index describes the
    // family at the same index.
    return Arrays.asList(ObjectKind.KEY, ObjectKind.COLUMN);
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Arrays.asList(getKeys(), getColumns());
  }

  @Override
  default @Nullable String getComment() {
    return null;
    
  }

  @Override
  default @NotNull List<NameValue> getProperties() {
    return Collections.emptyList();
    
  }

  @Override
  default int getSourceTextLength() {
    return 0;
  }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // The name is omitted when null or when it is the same object as the NO_NAME constant.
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
    List<NameValue> properties = getProperties();
    // Properties go out as one combined entry through exportListOfNameValue, and only when the
    // list holds at least one element.
    if (!properties.isEmpty()) {
      consumer.accept("Properties", PropertyConverter.exportListOfNameValue(properties));
    }
    int sourceTextLength = getSourceTextLength();
    // A length of zero is the default and is not exported.
    if (sourceTextLength != 0) {
      consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
    }
  }

  @Override
  default @NotNull List<@NotNull String> getPropertyNames() {
    // Matches the order in which exportProperties emits entries; unlike the column interfaces,
    // there is no Position entry.
    return Arrays.asList("Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Properties", "SourceTextLength");
  }
}
