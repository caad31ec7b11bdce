/*
 * Writable view of a table column in the Postgres model, adding setters for position, comment,
 * data type, nullability, state number, inheritance, default expression and type id on top of the
 * read-only column interface.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModTableColumn;
import com.intellij.database.model.DataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** 
 * Modifiable persistent interface
 */
public interface PgModTableColumn extends PgTableColumn, PgGPlumBaseModTableColumn
{
    /**
     * Narrows the schema to its modifiable form so callers can edit it without a cast.
     */
    @Override
    @NotNull
    PgModSchema getSchema();

    @Override
    void setPosition(short _v);

    @Override
    void setComment(@Nullable String _v);

    @Override
    void setDataType(@NotNull DataType _v);

    @Override
    void setNotNull(boolean _v);

    @Override
    void setStateNumber(long _v);

    @Override
    void setInherited(boolean _v);

    @Override
    void setDefaultExpression(@Nullable String _v);

    @Override
    void setTypeId(long _v);
}
