package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the MixinIndex kinds share.
 */
public interface Db2MixinIndex extends BasicIndex, BasicNamedElement {
}
