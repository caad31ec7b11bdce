package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseArgument;
import com.intellij.database.model.basic.BasicArgument;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the Argument kinds share.
 */
public interface PgGPlumBaseArgument extends PgBaseArgument, BasicArgument, BasicLeaf, BasicNamedElement {
}
