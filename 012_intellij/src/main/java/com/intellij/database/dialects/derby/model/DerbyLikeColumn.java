package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

/**
 * What the LikeColumn kinds share.
 */
public interface DerbyLikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
}
