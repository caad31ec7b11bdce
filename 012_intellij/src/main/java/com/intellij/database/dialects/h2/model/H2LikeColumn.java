package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

/**
 * What the LikeColumn kinds share.
 */
public interface H2LikeColumn extends BasicTableOrViewColumn, BasicArrangedElement, BasicNamedElement {
}
