package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

/**
 * What the SourceAware kinds share.
 */
public interface H2SourceAware extends BasicSourceAware, BasicNamedElement {
}
