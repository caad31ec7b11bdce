package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSourceAware;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the ModSourceAware kinds share.
 */
public interface MsModSourceAware extends MsSourceAware, BasicModSourceAware, BasicModNamedElement, BasicModIdentifiedElement {
  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setEncrypted(boolean encrypted);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObjectId(long objectId);

  void setSourceTextLength(int sourceTextLength);
}
