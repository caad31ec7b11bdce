package com.intellij.database.dataSource.connection;

import com.intellij.database.dataSource.connection.audit.AuditService;
import org.jetbrains.annotations.NotNull;

/**
 * Who asks for a connection; the statements run on it report to its audit service.
 */
public interface ConnectionRequestor {
  @NotNull
  AuditService getAuditService();

  /**
   * A requestor with no audit of its own: whatever its statements report goes to the silent
   * service and is dropped.
   */
  class Anonymous implements ConnectionRequestor {
    @NotNull
    @Override
    public AuditService getAuditService() {
      return AuditService.SILENT;
    }
  }
}
