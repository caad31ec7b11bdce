package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModArgument;
import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModArgument kinds share.
 */
public interface PgGPlumBaseModArgument extends PgGPlumBaseArgument, PgBaseModArgument, BasicModArgument, BasicModNamedElement {
}
