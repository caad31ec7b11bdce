package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModMajorObject kinds share.
 */
public interface AseModMajorObject extends AseMajorObject, AseModSchemaObject, BasicModMajorObject, BasicModNamedElement, BasicModIdentifiedElement {
}
