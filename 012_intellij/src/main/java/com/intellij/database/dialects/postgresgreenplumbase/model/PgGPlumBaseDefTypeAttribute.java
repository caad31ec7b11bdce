package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseDefTypeAttribute;
import com.intellij.database.model.basic.BasicNamedElement;

/**
 * What the DefTypeAttribute kinds share.
 */
public interface PgGPlumBaseDefTypeAttribute extends PgBaseDefTypeAttribute, BasicNamedElement {
}
