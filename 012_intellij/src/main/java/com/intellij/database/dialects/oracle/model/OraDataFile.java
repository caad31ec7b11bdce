package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMinorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data file of the model (oracle).
 */
public interface OraDataFile extends BasicNamedElement, BasicMinorObject, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.DATA_FILE;
  }

  @Override
  @Nullable OraTablespace getParent();

  @Override
  default @Nullable NamingFamily<? extends OraDataFile> getParentFamily() {
    return null;
  }

  default boolean isAutoExtensible() {
    return false;
  }

  default @Nullable String getComment() {
    return null;
  }

  /**
   * 0 is the unset file id and is not exported.
   */
  default int getFileId() {
    return 0;
  }

  /**
   * For size, increment and limit, 0 doubles as unknown, and exportProperties writes each one only
   * when it is nonzero.
   */
  default long getSize() {
    return 0L;
  }

  default long getSizeIncrement() {
    return 0L;
  }

  default long getSizeLimit() {
    return 0L;
  }


  /**
   * AutoExtensible is written only when true, the numeric values only when nonzero, and Comment
   * only when non-null.
   */
  @Override
  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    String p0 = getName(); if (p0 != ModelConsts.NO_NAME) consumer.accept("Name", PropertyConverter.export(p0));
    boolean p1 = isNameQuoted(); if (p1) consumer.accept("NameQuoted", PropertyConverter.export(p1));
    boolean p2 = isNameScripted(); if (p2) consumer.accept("NameScripted", PropertyConverter.export(p2));
    boolean p3 = isNameSurrogate(); if (p3) consumer.accept("NameSurrogate", PropertyConverter.export(p3));
    boolean p4 = isAutoExtensible(); if (p4) consumer.accept("AutoExtensible", PropertyConverter.export(p4));
    String p5 = getComment(); if (p5 != null) consumer.accept("Comment", PropertyConverter.export(p5));
    int p6 = getFileId(); if (p6 != 0) consumer.accept("FileId", PropertyConverter.export(p6));
    long p7 = getSize(); if (p7 != 0L) consumer.accept("Size", PropertyConverter.export(p7));
    long p8 = getSizeIncrement(); if (p8 != 0L) consumer.accept("SizeIncrement", PropertyConverter.export(p8));
    long p9 = getSizeLimit(); if (p9 != 0L) consumer.accept("SizeLimit", PropertyConverter.export(p9));
  }

  @Override
  default @NotNull List<String> getPropertyNames() {
    // Lists every property in export order, including those that were skipped.
    return Arrays.asList("Name", "NameQuoted", "NameScripted", "NameSurrogate", "AutoExtensible", "Comment", "FileId", "Size", "SizeIncrement", "SizeLimit");
  }
}
