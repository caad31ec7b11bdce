package com.intellij.database.run.actions;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.sql.Connection;

/**
 * Transactions of the consoles: which databases have them, and the isolation levels.
 */
public final class TransactionAction {
  /**
   * Holds only static helpers and is never instantiated.
   */
  private TransactionAction() {
  }

  /**
   * ClickHouse, Hive, Spark and Cassandra run every statement on its own: they have no transactions to commit or roll
   * back.
   */
  public static boolean isTransactionsSupported(@NotNull Dbms dbms) {
    return !(dbms.isClickHouse() || dbms.isHive() || dbms.isSpark() || dbms.isCassandra());
  }

  public enum TxIsolation {
    /**
     * -1 is not a JDBC level. It means the connection's own level is kept.
     */
    DEFAULT(-1),
    READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED),
    READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED),
    REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ),
    SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE);

    private final int myIsolation;

    TxIsolation(int isolation) {
      myIsolation = isolation;
    }

    /**
     * The JDBC isolation level; -1 for the connection's own.
     */
    public int getIsolation() {
      return myIsolation;
    }

    @NotNull
    public static TxIsolation of(int isolation) {
      // Looks a level up by its JDBC value. A value matching no constant, such as
      // Connection.TRANSACTION_NONE (0), gives DEFAULT.
      for (TxIsolation value : values()) {
        if (value.myIsolation == isolation) return value;
      }
      return DEFAULT;
    }

    public static boolean levelsSupported(@NotNull Dbms dbms) {
      // Isolation levels are offered for exactly the DBMSs that have transactions.
      return isTransactionsSupported(dbms);
    }
  }
}
