package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the Constraint kinds share.
 */
public interface DerbyConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
}
