package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the MajorObject kinds share.
 */
public interface AseMajorObject extends AseSchemaObject, BasicMajorObject, BasicNamedElement, BasicIdentifiedElement {
}
