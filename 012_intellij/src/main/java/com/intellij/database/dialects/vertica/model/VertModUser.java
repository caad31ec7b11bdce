/*
 * Defines the editable model of a database user, whose parent is the database itself rather than a
 * schema. getDatabase returns that parent, and getFamilies reports no child families.
 * importProperties loads identity, naming, comment, the lock flag, and the profile, resource, role
 * and search-path settings from a string map.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertModUser extends VertUser, BasicModNamedElement, BasicModIdentifiedElement {
  @Override @NotNull
  VertModDatabase getParent();
  @Override @NotNull
  ModNamingIdentifyingFamily<? extends VertModUser> getParentFamily();

  @Override @NotNull
  default VertModDatabase getDatabase() {
    // A missing parent raises IllegalStateException naming getDatabase, so the @NotNull result
    // holds whenever the method returns normally.
    final VertModDatabase parent = getParent();
    if (parent == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModUser"
        ,
         "getDatabase"
      ));
    }
    return parent;
  }

  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A user owns no child families, so traversal through getFamilies stops here.
    final List families = Collections.emptyList();
    if (families == null) {
      throw new IllegalStateException(String.format(
        "@NotNull method %s.%s must not return null",
         "com/intellij/database/dialects/vertica/model/VertModUser"
        ,
         "getFamilies"
      ));
    }
    return families;
  }

  @Override void setComment(@Nullable String value);
  void setProfile(@Nullable String value);
  void setLocked(boolean value);
  void setResourcePool(@Nullable String value);
  void setMemoryCap(@Nullable String value);
  void setTempSpaceCap(@Nullable String value);
  void setRuntimeCap(@Nullable String value);
  void setDefaultRoles(@Nullable String value);
  void setSearchPath(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All fourteen keys are read up front. A key absent from the map and a key mapped to null both
    // give null, and so both lead to the default below.
    final String objectId = _properties.get("ObjectId");
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String profile = _properties.get("Profile");
    final String locked = _properties.get("Locked");
    final String resourcePool = _properties.get("ResourcePool");
    final String memoryCap = _properties.get("MemoryCap");
    final String tempSpaceCap = _properties.get("TempSpaceCap");
    final String runtimeCap = _properties.get("RuntimeCap");
    final String defaultRoles = _properties.get("DefaultRoles");
    final String searchPath = _properties.get("SearchPath");

    // Each of the fourteen setters runs on every import, so properties missing from the map
    // overwrite earlier values with defaults. ObjectId becomes Long.MIN_VALUE, Name becomes
    // ModelConsts.NO_NAME, Locked and the name flags become false, and every other string becomes
    // null. For example, with a map holding only Name=u1 and Locked=true, the name comes from
    // importString and the lock flag from importBoolean, and the other twelve properties take
    // their defaults.
    setObjectId(          objectId != null ? PropertyConverter.importLong(objectId): Long.MIN_VALUE);
    setName(              name != null ? PropertyConverter.importString(name): ModelConsts.NO_NAME);
    setNameSurrogate(     nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate): false);
    setNameScripted(      nameScripted != null ? PropertyConverter.importBoolean(nameScripted): false);
    setNameQuoted(        nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted): false);
    setComment(           comment != null ? PropertyConverter.importString(comment): null);
    setProfile(           profile != null ? PropertyConverter.importString(profile): null);
    setLocked(            locked != null ? PropertyConverter.importBoolean(locked): false);
    setResourcePool(      resourcePool != null ? PropertyConverter.importString(resourcePool): null);
    // MemoryCap, TempSpaceCap and RuntimeCap are handed to importString as text and are not parsed
    // as numbers here.
    setMemoryCap(         memoryCap != null ? PropertyConverter.importString(memoryCap): null);
    setTempSpaceCap(      tempSpaceCap != null ? PropertyConverter.importString(tempSpaceCap): null);
    setRuntimeCap(        runtimeCap != null ? PropertyConverter.importString(runtimeCap): null);
    setDefaultRoles(      defaultRoles != null ? PropertyConverter.importString(defaultRoles): null);
    setSearchPath(        searchPath != null ? PropertyConverter.importString(searchPath): null);
  }
}
