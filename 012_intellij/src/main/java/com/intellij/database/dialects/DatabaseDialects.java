package com.intellij.database.dialects;

import com.intellij.database.Dbms;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registered DBMS dialects.
 */
public final class DatabaseDialects {
  private DatabaseDialects() {
  }

  /**
   * The dialect of the DBMS, or null when none is registered for it.
   */
  public static @Nullable DatabaseDialectEx forDbms(@NotNull Dbms dbms) {
    DatabaseDialect dialect = DatabaseDialect.EP.forDbms(dbms);
    // A registered dialect that isn't a DatabaseDialectEx is treated as not registered.
    return dialect instanceof DatabaseDialectEx ? (DatabaseDialectEx)dialect : null;
  }

  /**
   * The dialect of a DBMS that is not known, standard SQL (registered for {@link Dbms#UNKNOWN}).
   */
  public static @NotNull DatabaseDialectEx getGenericDialect() {
    DatabaseDialectEx dialect = forDbms(Dbms.UNKNOWN);
    // The generic dialect must exist; failing here keeps callers free of null checks.
    if (dialect == null) throw new IllegalStateException("No dialect registered for " + Dbms.UNKNOWN.getName());
    return dialect;
  }
}
