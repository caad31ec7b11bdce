package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.model.basic.BasicModArgument;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModArgument kinds share.
 */
public interface PgBaseModArgument extends PgBaseArgument, BasicModArgument, BasicModNamedElement {
}
