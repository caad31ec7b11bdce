/*
 * Abstract PostgreSQL parser that fixes at construction whether it parses PL code.
 * PgGeneratedParserUtil.isPl reads the flag.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.sql.dialects.SqlLanguageDialectEx;

import org.jetbrains.annotations.NotNull;

public abstract class Pg83Parser extends PostgresParserBase {
    private final boolean myPlSql;

    public Pg83Parser(@NotNull SqlLanguageDialectEx dialect, boolean plSql) {
        super(dialect);
        this.myPlSql = plSql;
    }

    public boolean isPlSql() {
        return this.myPlSql;
    }
}
