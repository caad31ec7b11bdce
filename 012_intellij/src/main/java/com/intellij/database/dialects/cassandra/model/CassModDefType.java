/*
 * Defines the editable form of a user-defined type whose parent is a schema and whose one child
 * family is its attribute family. getSchema returns the parent, and getFamilies wraps the
 * attribute family in a one-element list. importProperties rebuilds the id, the name and its flags
 * and the comment from a string map, with a fixed default for each missing key. Position and data
 * type are not imported here; they are imported on the attributes. A private helper turns
 * null-contract codes into exceptions.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModDefType extends CassDefType, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  @NotNull
  default CassModSchema getSchema() {
    // The schema is the parent itself; a null parent is reported through code 0.
    CassModSchema parent = getParent();
    if (parent == null) {
      $$$reportNull$$$0(0);
    }
    return parent;
  }

  @Override
  @NotNull
  CassModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends CassModDefType> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CassModDefTypeAttribute> getAttributes();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The attribute family is the only child family; CassModDefTypeAttribute.getSchema comes back
    // to this type through getDefType and then calls getSchema here.
    List<? extends ModFamily<? extends BasicModElement>> list = Collections.singletonList(getAttributes());
    if (list == null) {
      $$$reportNull$$$0(1);
    }
    return list;
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Code 2 throws IllegalArgumentException when the map is null.
    if (_properties == null) $$$reportNull$$$0(2);
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    // A missing ObjectId maps to Long.MIN_VALUE and a missing Name to ModelConsts.NO_NAME; a map
    // with only Comment="x" leaves both defaults, all three flags false and the comment from
    // importString("x").
    setObjectId((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment((comment != null) ? PropertyConverter.importString(comment) : null);
  }

  /**
   * Codes 0 and 1 describe null returns from getSchema and getFamilies and throw
   * IllegalStateException; code 2 describes the null _properties argument and throws
   * IllegalArgumentException.
   */
  private static void $$$reportNull$$$0(int n) {
    String str;
    switch (n) {
      default:
        str = "@NotNull method %s.%s must not return null";
        break;
      case 2:
        str = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    Object[] args = new Object[((n == 2) ? 3 : 2)];
    switch (n) {
      default:
        args[0] = "com/intellij/database/dialects/cassandra/model/CassModDefType";
        break;
      case 2:
        args[0] = "_properties";
        break;
    }
    switch (n) {
      default:
        args[1] = "getSchema";
        break;
      case 1:
        args[1] = "getFamilies";
        break;
      case 2:
        args[1] = "com/intellij/database/dialects/cassandra/model/CassModDefType";
        break;
    }
    switch (n) {
      case 2:
        args[2] = "importProperties";
        break;
    }
    // The format string is chosen first, so the number of arguments matches its %s slots.
    String str1 = String.format(str, args);
    switch (n) {
      case 2:
        throw new IllegalArgumentException(str1);
    }
    throw new IllegalStateException(str1);
  }
}
