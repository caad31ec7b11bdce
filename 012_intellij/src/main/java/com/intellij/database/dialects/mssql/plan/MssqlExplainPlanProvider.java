/*
 * Produces SQL Server explain-plan scripts and their follow-up requests. sqlExplainPlan wraps the
 * statement in SET SHOWPLAN_TEXT ON/OFF batches. When analyze is false it also brackets the
 * statement with NOEXEC ON/OFF. createExplainRequest passes the statement and the PlanModel
 * consumer to MssqlPlanModelBuilder. sqlPostExplainPlan returns a raw request that switches those
 * session options off again on the same connection.
 */
package com.intellij.database.dialects.mssql.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.statements.BarrenStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MssqlExplainPlanProvider extends ExplainPlanProvider {
  public MssqlExplainPlanProvider(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @Nullable DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner, @NotNull Consumer<PlanModel> consumer, @NotNull LocalDataSource dataSource, @NotNull String statement, boolean run) {
    return new MssqlPlanModelBuilder(owner, consumer, statement);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String statement,
                                   boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    // SQL Server requires SET SHOWPLAN_TEXT to be alone in its batch, so a "go" separator follows
    // it and the later OFF.
    builder.keywords("set", "showplan_text", "on").newStatement();
    builder.keywords("go").newLine();
    // NOEXEC makes the server compile the statement without running it; with analyze true this
    // bracket is left out.
    if (!analyze) {
      builder.keywords("set", "noexec", "on").newStatement();
    }
    builder.plain(statement).newStatement();
    if (!analyze) {
      builder.keywords("set", "noexec", "off").newStatement();
    }
    builder.keywords("go").newLine();
    builder.keywords("set", "showplan_text", "off").newStatement();
    builder.keywords("go").newLine();
    return builder;
  }

  @Override
  public @Nullable DataRequest.RawRequest sqlPostExplainPlan(@NotNull DataRequest.OwnerEx owner, boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    return new DataRequest.RawRequest(owner) {
      @Override
      public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
        // Quiet statements run the reset commands on the caller's connection.
        BarrenStatement.QuietBarrenStatement<String> batch = SmartStatements.poweredBy(connection).simple().barren().quiet();
        // Turns NOEXEC off before SHOWPLAN_TEXT, mirroring the script's own closing order, and
        // does so only when the script enabled NOEXEC.
        if (!analyze) {
          batch.execute("set noexec off");
        }
        batch.execute("set showplan_text off");
      }
    };
  }
}
