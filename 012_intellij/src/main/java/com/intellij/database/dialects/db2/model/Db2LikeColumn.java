package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

/**
 * What the LikeColumn kinds share.
 */
public interface Db2LikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
}
