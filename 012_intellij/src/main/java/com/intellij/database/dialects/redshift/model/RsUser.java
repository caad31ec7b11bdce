package com.intellij.database.dialects.redshift.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user of the model (redshift).
 */
public interface RsUser extends BasicNamedElement, BasicIdentifiedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.USER;
  }

  @Override
  @Nullable RsRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends RsUser> getParentFamily() {
    return null;
  }

  default @Nullable RsRoot getRoot() {
    return getParent();
  }

  default @Nullable String getComment() {
    return null;
  }

  default @NotNull List<String> getConfig() {
    return Collections.emptyList();
  }

  /**
   * Zero counts as the unset value, so a zero connection limit is never exported.
   */
  default long getConnectionLimit() {
    return 0L;
  }

  default boolean isCreateDb() {
    return false;
  }

  default long getObjectId() {
    // Long.MIN_VALUE marks an unknown id, so zero stays a real id and is still exported.
    return Long.MIN_VALUE;
  }

  default boolean isSuperUser() {
    return false;
  }

  default @Nullable String getValidUntil() {
    return null;
  }

  /**
   * Only non-default values are written. The order matches getPropertyNames.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    String p4 = getComment(); if (p4 != null) consumer.accept("Comment", PropertyConverter.export(p4));
    // Config is skipped when empty rather than when null, since getConfig is declared never to
    // return null. It goes through the list converter.
    List<String> p5 = getConfig(); if (!p5.isEmpty()) consumer.accept("Config", PropertyConverter.exportListOfString(p5));
    long p6 = getConnectionLimit(); if (p6 != 0L) consumer.accept("ConnectionLimit", PropertyConverter.export(p6));
    boolean p7 = isCreateDb(); if (p7) consumer.accept("CreateDb", PropertyConverter.export(p7));
    long p8 = getObjectId(); if (p8 != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(p8));
    boolean p9 = isSuperUser(); if (p9) consumer.accept("SuperUser", PropertyConverter.export(p9));
    String p10 = getValidUntil(); if (p10 != null) consumer.accept("ValidUntil", PropertyConverter.export(p10));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Names appear in export order, including properties that exportProperties skipped because
    // they held their default.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "Comment", "Config", "ConnectionLimit", "CreateDb", "ObjectId", "SuperUser", "ValidUntil");
  }
}
