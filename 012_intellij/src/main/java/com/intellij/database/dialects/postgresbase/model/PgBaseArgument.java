package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the Argument kinds share.
 */
public interface PgBaseArgument extends BasicArgument, BasicLeaf, BasicNamedElement {
}
