/*
 * Builds the Sybase explain-plan flow in three parts: a script run before the query, a request
 * that turns its output into a plan, and a request run afterwards. sqlExplainPlan disables the
 * statement cache, turns showplan on, adds noexec when analyze is false, and splits the settings
 * and the query into separate batches with go. createExplainRequest returns a
 * SybasePlanModelBuilder built from the owner, callback and SQL. sqlPostExplainPlan must run
 * afterwards, because it resets those session options.
 */
package com.intellij.database.dialects.sybase.plan;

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

public class SybaseExplainPlanProvider extends ExplainPlanProvider {
  public SybaseExplainPlanProvider() {
    super(Dbms.SYBASE);
  }

  @Override
  public DataRequest.@Nullable RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx requestOwner,
                                                               @NotNull Consumer<PlanModel> callback,
                                                               @NotNull LocalDataSource context,
                                                               @NotNull String sql,
                                                               boolean analyze) {
    return new SybasePlanModelBuilder(requestOwner, callback, sql);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource context, @NotNull DdlBuilder dml, @NotNull String sql, boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {
    // Cache, showplan and noexec are session-wide, so each one set here is undone in
    // sqlPostExplainPlan.
    dml.keywords("set", "statement_cache", "off").newLine();
    dml.keywords("set", "showplan", "on").newLine();
    // Without analyze, noexec makes the server compile and show the plan without executing the
    // statement; with analyze, the query really runs.
    if (!analyze) {
      dml.keywords("set", "noexec", "on").newLine();
    }
    // The go lines end the settings batch before the query batch, so the options are in effect
    // when the query is compiled.
    dml.keywords("go").newLine();
    dml.plain(sql).newLine();
    dml.keywords("go").newLine();

    return dml;
  }

  @Override
  public DataRequest.@Nullable RawRequest sqlPostExplainPlan(@NotNull DataRequest.OwnerEx requestOwner, boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {
    return new DataRequest.RawRequest(requestOwner) {
      @Override
      public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
        BarrenStatement.QuietBarrenStatement<String> simple =
          SmartStatements.poweredBy(connection).simple().barren().quiet();
        // noexec off must come first: while noexec is on, later statements are not executed, so
        // showplan off would be skipped. For example, analyze false sends "set noexec off\nset
        // showplan off", and analyze true sends only "set showplan off".
        simple.execute((analyze ? "" : "set noexec off\n") + "set showplan off");
        simple.execute("set statement_cache on");
      }
    };
  }
}
