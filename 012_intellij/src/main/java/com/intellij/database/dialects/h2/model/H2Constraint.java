package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the Constraint kinds share.
 */
public interface H2Constraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement {
}
