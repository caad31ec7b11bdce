package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the Constraint kinds share.
 */
public interface Db2Constraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
}
