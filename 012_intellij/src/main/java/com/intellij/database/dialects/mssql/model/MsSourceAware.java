package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface MsSourceAware extends BasicSourceAware, BasicNamedElement, BasicIdentifiedElement {
  @Nullable Date getCreatedTimestamp();

  boolean isEncrypted();

  @Nullable Date getModifiedTimestamp();
}
