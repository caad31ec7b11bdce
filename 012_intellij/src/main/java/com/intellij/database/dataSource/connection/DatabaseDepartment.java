package com.intellij.database.dataSource.connection;

/**
 * What part of the program a connection or statement works for (introspection, data import, a console...): connections
 * are made and statements marked per department.
 */
public interface DatabaseDepartment {
}
