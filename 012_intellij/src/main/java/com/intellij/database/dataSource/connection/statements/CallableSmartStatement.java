package com.intellij.database.dataSource.connection.statements;

/**
 * A call of a routine on a connection, with in and out parameters.
 */
public abstract class CallableSmartStatement extends SmartStatement<CallableStatementData> {
}
