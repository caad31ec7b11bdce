package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the Constraint kinds share.
 */
public interface HsqlConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
}
