package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * What the Constraint kinds share.
 */
public interface MsConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement, BasicIdentifiedElement {
  @Nullable Date getCreatedTimestamp();

  @Nullable Date getModifiedTimestamp();
}
