package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicConstraint;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

/**
 * What the Constraint kinds share.
 */
public interface AseConstraint extends BasicConstraint, BasicSchemaObject, BasicNamedElement, BasicIdentifiedElement {
}
