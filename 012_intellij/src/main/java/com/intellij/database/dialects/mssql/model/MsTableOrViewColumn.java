package com.intellij.database.dialects.mssql.model;

import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrViewColumn;

/**
 * What the TableOrViewColumn kinds share.
 */
public interface MsTableOrViewColumn extends MsLikeColumn, BasicTableOrViewColumn, BasicNamedElement {
}
