/*
 * Describes a Vertica user as a named, identified leaf of a database in the model. Every profile,
 * cap and role getter defaults to null or false, so an implementation overrides only the values it
 * has. exportProperties reads these getters in a fixed order and passes each non-default value,
 * converted by PropertyConverter, to the consumer. It uses the same keys that getPropertyNames
 * lists.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VertUser extends BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() { ObjectKind kind=ObjectKind.USER; return kind; }

  /**
   * The database is the parent itself, so this is null exactly when getParent returns null.
   */
  @Override
  default @Nullable VertDatabase getDatabase() { return getParent(); }
  @Override
  @Nullable VertDatabase getParent();

  /**
   * No family is reported as holding users, so callers always get null here.
   */
  @Override
  default @Nullable NamingIdentifyingFamily<@NotNull ? extends VertUser> getParentFamily() { return null; }

  /**
   * Users have no children, so both the kind list and the family list are empty and line up at
   * length zero.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Collections.emptyList();
  }

  @Override
  default @NotNull List<@NotNull ? extends Family<@NotNull ? extends BasicElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  default @Nullable String getComment() { return null; }
  /**
   * These Vertica settings default to null or false, and exportProperties treats those values as
   * absent and writes no entry for them.
   */
  default @Nullable String getProfile() { return null; }
  default boolean isLocked() { return false; }
  default @Nullable String getResourcePool() { return null; }
  default @Nullable String getMemoryCap() { return null; }
  default @Nullable String getTempSpaceCap() { return null; }
  default @Nullable String getRuntimeCap() { return null; }
  default @Nullable String getDefaultRoles() { return null; }
  default @Nullable String getSearchPath() { return null; }

  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    long objectId;
    // Long.MIN_VALUE is treated as "no id", so an object without one exports no ObjectId entry.
    if ((objectId=getObjectId())!=Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
    String name;
    // The name is skipped when it is null or is the ModelConsts.NO_NAME instance itself; the check
    // compares references, not text.
    if ((name=getName())!=null && name!=ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(name));
    boolean nameSurrogate;
    // Booleans are written only when true. For example, a user with id 42, a name and isLocked
    // true, and everything else at defaults, yields exactly ObjectId, Name and Locked.
    if ((nameSurrogate=isNameSurrogate())) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
    boolean nameScripted;
    if ((nameScripted=isNameScripted())) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
    boolean nameQuoted;
    if ((nameQuoted=isNameQuoted())) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
    String comment;
    if ((comment=getComment())!=null) consumer.accept("Comment", PropertyConverter.export(comment));
    String profile;
    // Each string setting is exported whenever it is non-null; an empty string would still produce
    // an entry.
    if ((profile=getProfile())!=null) consumer.accept("Profile", PropertyConverter.export(profile));
    boolean locked;
    if ((locked=isLocked())) consumer.accept("Locked", PropertyConverter.export(locked));
    String resourcePool;
    if ((resourcePool=getResourcePool())!=null) consumer.accept("ResourcePool", PropertyConverter.export(resourcePool));
    String memoryCap;
    if ((memoryCap=getMemoryCap())!=null) consumer.accept("MemoryCap", PropertyConverter.export(memoryCap));
    String tempSpaceCap;
    if ((tempSpaceCap=getTempSpaceCap())!=null) consumer.accept("TempSpaceCap", PropertyConverter.export(tempSpaceCap));
    String runtimeCap;
    if ((runtimeCap=getRuntimeCap())!=null) consumer.accept("RuntimeCap", PropertyConverter.export(runtimeCap));
    String defaultRoles;
    if ((defaultRoles=getDefaultRoles())!=null) consumer.accept("DefaultRoles", PropertyConverter.export(defaultRoles));
    String searchPath;
    if ((searchPath=getSearchPath())!=null) consumer.accept("SearchPath", PropertyConverter.export(searchPath));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every key exportProperties may emit, in the same order, including those it skips
    // because they hold default values.
    return Arrays.asList("ObjectId", "Name", "NameSurrogate", "NameScripted", "NameQuoted", "Comment", "Profile", "Locked", "ResourcePool", "MemoryCap", "TempSpaceCap", "RuntimeCap", "DefaultRoles", "SearchPath");
  }

}
