/*
 * Defines the read-only model of a key constraint on a table. Parent, major object and schema are
 * all reached through getParent, and they are null when there is no table. exportProperties emits
 * only the non-default values, and isPrimary defaults to false, so a key counts as non-primary
 * unless an implementation overrides it.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertKey extends VertConstraint, BasicKey, BasicLeaf {
  @NotNull
  @Override
  default ObjectKind getKind() {return ObjectKind.KEY;}

  @Override
  @Nullable
  default VertTable getTable() {
    // A key's table is its parent.
    return getParent();
  }

  @Override
  @Nullable
  VertTable getParent();

  @Override
  @Nullable
  default VertTable getMajorObject() {
    return getTable();
  }

  @Nullable
  @Override
  default NamingIdentifyingFamily<? extends VertKey> getParentFamily() {
    return null;
  }

  @Nullable
  @Override
  default VertSchema getSchema() {
    VertTable table = getTable();
    // A key with no table has no schema.
    return table != null ? table.getSchema() : null;
  }

  @NotNull
  @Override
  default List<ObjectKind> getFamilyKinds() {
    // A key is a leaf, so it has no child kinds or families.
    return Collections.emptyList();
  }

  @NotNull
  @Override
  default List<? extends Family<? extends BasicElement>> getFamilies() { return Collections.emptyList(); }

  @Override
  @Nullable
  default String getComment() {return null;}

  @NotNull
  @Override
  default List<String> getColNames() {return Collections.emptyList();}

  /**
   * Primary is false unless overridden, and a false value is never exported.
   */
  @Override
  default boolean isPrimary() {return false;}

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> nameValueConsumer) {
    long objectId = getObjectId();
    // Long.MIN_VALUE means no object id, and the property is then omitted.
    if (objectId != Long.MIN_VALUE) {
      nameValueConsumer.accept("ObjectId", PropertyConverter.export(objectId));
    }
    String name = getName();
    // A null name or the NO_NAME sentinel is not written.
    if (name != null && name != ModelConsts.NO_NAME) {
      nameValueConsumer.accept("Name", PropertyConverter.export(name));
    }
    boolean nameSurrogate = isNameSurrogate();
    // Flags are written only when true, so a missing key means false.
    if (nameSurrogate) {
      nameValueConsumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    }
    boolean nameScripted = isNameScripted();
    if (nameScripted) {
      nameValueConsumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    }
    boolean nameQuoted = isNameQuoted();
    if (nameQuoted) {
      nameValueConsumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    }
    String comment = getComment();
    if (comment != null) {
      nameValueConsumer.accept("Comment", PropertyConverter.export(comment));
    }
    List<String> colNames = getColNames();
    // An empty column list is skipped; otherwise the names are joined through exportListOfString.
    if (!colNames.isEmpty()) {
      nameValueConsumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
    }
    boolean primary = isPrimary();
    if (primary) {
      nameValueConsumer.accept("Primary", PropertyConverter.export(primary));
    }
  }

  @NotNull
  @Override
  default List<String> getPropertyNames() {
    // These keys match, in order, every key that exportProperties can emit for a key.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted",
                         "Comment", "ColNames", "Primary");
  }
}
