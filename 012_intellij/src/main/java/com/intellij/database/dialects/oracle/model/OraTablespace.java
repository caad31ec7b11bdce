package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.OraTablespaceContentCategory;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tablespace of the model (oracle).
 */
public interface OraTablespace extends OraServerElement, BasicNamedElement {
  /**
   * The only child family is data files, so getFamilyKinds and getFamilies each hold one entry.
   */
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.TABLESPACE;
  }

  @Override
  @Nullable OraRoot getParent();

  @Override
  default @Nullable NamingFamily<? extends OraTablespace> getParentFamily() {
    return null;
  }

  default @Nullable OraRoot getRoot() {
    return getParent();
  }

  @NotNull NamingFamily<? extends OraDataFile> getDataFiles();

  /**
   * Must stay aligned with getFamilies: one kind for one family.
   */
  @Override
  default @NotNull List<ObjectKind> getFamilyKinds() {
    return Arrays.asList(ObjectKind.DATA_FILE);
  }

  @Override
  default @NotNull List<? extends Family<? extends BasicElement>> getFamilies() {
    return Arrays.asList(getDataFiles());
  }

  /**
   * Zero means unknown. Block size and both extent sizes are exported only when non-zero.
   */
  default int getBlockSize() {
    return 0;
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * Null means no category and gives no ContentCategory entry.
   */
  default @Nullable OraTablespaceContentCategory getContentCategory() {
    return null;
  }

  default int getInitialExtent() {
    return 0;
  }

  default int getNextExtent() {
    return 0;
  }

  default boolean isNologging() {
    return false;
  }


  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // Each value is sent only when it differs from its default: null, false or zero.
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    int p4 = getBlockSize(); if (p4 != 0) consumer.accept("BlockSize", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    OraTablespaceContentCategory p6 = getContentCategory(); if (p6 != null) consumer.accept("ContentCategory", PropertyConverter.export(p6));
    int p7 = getInitialExtent(); if (p7 != 0) consumer.accept("InitialExtent", PropertyConverter.export(p7));
    int p8 = getNextExtent(); if (p8 != 0) consumer.accept("NextExtent", PropertyConverter.export(p8));
    boolean p9 = isNologging(); if (p9) consumer.accept("Nologging", PropertyConverter.export(p9));
  }

  /**
   * Same order as the keys in exportProperties.
   */
  @Override
  default @NotNull List<String> getPropertyNames() {
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "BlockSize", "Comment", "ContentCategory", "InitialExtent", "NextExtent", "Nologging");
  }
}
