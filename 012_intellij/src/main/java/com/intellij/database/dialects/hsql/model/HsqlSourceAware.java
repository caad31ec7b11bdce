package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

/**
 * What the SourceAware kinds share.
 */
public interface HsqlSourceAware extends BasicSourceAware, BasicNamedElement {
}
