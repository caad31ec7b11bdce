package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

/**
 * What the SourceAware kinds share.
 */
public interface AseSourceAware extends AseSchemaObject, BasicSourceAware, BasicNamedElement, BasicIdentifiedElement {
}
