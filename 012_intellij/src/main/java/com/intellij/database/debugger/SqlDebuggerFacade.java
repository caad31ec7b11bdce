/*
 * Declares the per-DBMS debugger backend that SqlDebuggerUtil looks up through an extension point.
 */
package com.intellij.database.debugger;

public interface SqlDebuggerFacade {
}
