package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

/**
 * What the SourceAware kinds share.
 */
public interface Db2SourceAware extends BasicSourceAware, BasicNamedElement {
}
