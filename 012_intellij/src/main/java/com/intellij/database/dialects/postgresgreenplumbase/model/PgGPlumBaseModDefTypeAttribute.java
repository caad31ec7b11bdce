package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModDefTypeAttribute;
import com.intellij.database.model.basic.BasicModNamedElement;

/**
 * What the ModDefTypeAttribute kinds share.
 */
public interface PgGPlumBaseModDefTypeAttribute extends PgGPlumBaseDefTypeAttribute, PgBaseModDefTypeAttribute, BasicModNamedElement {
}
