package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSourceAware;

/**
 * What the SourceAware kinds share.
 */
public interface DerbySourceAware extends BasicSourceAware, BasicNamedElement {
}
