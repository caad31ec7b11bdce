/*
 * Supplies a connection timer with a keep-alive action for database connections. The period and
 * the on/off switch come from the data source. Each run sends the driver's keep-alive query, or
 * one built from the SQL dialect, then relaunches the timer.
 */
package com.intellij.database.console;

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.statements.Configuration;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiCodeFragment;
import com.intellij.sql.dialects.EvaluationHelper;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlPsiFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeepAliveActionDescriptor implements ConnectionTimer.ActionDescriptor {
  private static final String EXPRESSION = "'keep alive'";

  @Override
  public long getTimeout(@NotNull ConnectionTimerLauncher launcher) {
    // The data source gives seconds; for example 300 becomes 300000 ms, and the long factor keeps
    // the product from overflowing int.
    return launcher.getDataSource().getKeepAliveTimeout() * 1000L;
  }

  @Override
  public boolean isEnabled(@NotNull ConnectionTimerLauncher launcher) {
    return launcher.getDataSource().isKeepAlive();
  }

  @Override
  public @NotNull Runnable action(@NotNull ConnectionTimerLauncher launcher) {
    return new KeepAliveAction(launcher);
  }

  public static @Nullable String getKeepAliveQuery(@NotNull Project project, @NotNull LocalDataSource source) {
    DatabaseDriverImpl driver = (DatabaseDriverImpl)source.getDatabaseDriver();
    if (driver == null) return null;
    String query = driver.getKeepAliveQuery();
    // A blank or empty driver query falls back to a query generated for the data source's dialect.
    return StringUtil.isEmptyOrSpaces(query) ? generateQuery(project, source) : query;
  }

  private static @NotNull String generateQuery(@NotNull Project project, @NotNull LocalDataSource source) {
    SqlLanguageDialect dialect = DbSqlUtil.getSqlDialect(source);
    // PSI is created and read inside a read action; the fixed literal is parsed as a dialect
    // expression and the DBMS evaluation helper builds a query that evaluates it.
    String query = ReadAction.compute(() -> {
      PsiCodeFragment fragment = SqlPsiFacade.getInstance(project).createExpressionFragment(dialect, null, null, EXPRESSION);
      SqlElement element = (SqlElement)fragment.getFirstChild();
      return EvaluationHelper.EP.forDbms(source.getDbms()).getQuery(EXPRESSION, element);
    });
    return query;
  }

  private static class KeepAliveAction implements Runnable {
    private final ConnectionTimerLauncher myLauncher;

    KeepAliveAction(@NotNull ConnectionTimerLauncher launcher) {
      myLauncher = launcher;
    }

    @Override
    public void run() {
      DatabaseConnection connection = myLauncher.getConnection();
      // Returning here skips the finally below, so without a connection or query the timer is not
      // relaunched and keep-alive stops.
      if (connection == null) return;
      String query = getKeepAliveQuery(myLauncher.getProject(), myLauncher.getDataSource());
      if (query == null) return;
      try {
        SmartStatements.poweredBy(connection)
          .simple(Configuration.sourced(SmartStatements.Source.SYSTEM))
          .barren()
          .quiet()
          .execute(query);
      }
      finally {
        // In finally, so the next keep-alive is scheduled even when the query throws.
        myLauncher.launch();
      }
    }
  }
}
