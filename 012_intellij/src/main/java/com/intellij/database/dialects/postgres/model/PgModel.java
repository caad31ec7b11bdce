/*
 * Top-level modifiable Postgres model that narrows its root to the PgRoot type.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModel;

import org.jetbrains.annotations.NotNull;

/** 
 * Modifiable persistent interface
 */
public interface PgModel extends PgGPlumBaseModel
{
    @Override
    @NotNull
    PgRoot getRoot();
}
