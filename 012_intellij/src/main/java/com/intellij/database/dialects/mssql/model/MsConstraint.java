package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the Constraint kinds share.
 */
public interface MsConstraint extends MsSchemaObject, BasicConstraint, BasicSchemaObject, BasicNamedElement, BasicIdentifiedElement {
}
