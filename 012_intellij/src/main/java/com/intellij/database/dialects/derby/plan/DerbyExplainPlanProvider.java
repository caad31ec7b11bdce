/*
 * Provides Derby's explain plan as a SQL script instead of a request object. sqlExplainPlan wraps
 * the user's statement in calls that switch runtime statistics on, and also XPLAIN mode when
 * analyze is false. It then reads the statistics back with a VALUES query. sqlPostExplainPlan
 * returns a request that switches off the same settings on the connection, under the same analyze
 * condition, so the two methods must be used as a pair.
 */
package com.intellij.database.dialects.derby.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.connection.statements.BarrenStatement;
import com.intellij.database.dataSource.connection.statements.SmartStatements;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DerbyExplainPlanProvider extends ExplainPlanProvider {

  public DerbyExplainPlanProvider() {
    super(Dbms.DERBY);
  }

  @Override
  public @Nullable DataRequest.RawRequest createExplainRequest(
    @NotNull final DataRequest.OwnerEx owner,
    @NotNull final Consumer<PlanModel> dispose,
    @NotNull final LocalDataSource dataSource,
    @NotNull final String sql,
    final boolean analyzeWhenSupported
  ) {
    // Gives no request object, and isSupported answers false for every version.
    return null;
  }

  @Override
  public boolean isSupported(@NotNull Version version) {
    return false;
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder ddl,
                                   @NotNull String sql, boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {
    // Statistics must be enabled before the user's statement runs so that they are collected for
    // it.
    ddl.plain("CALL SYSCS_UTIL.SYSCS_SET_RUNTIMESTATISTICS(1)")
      .newStatement();
    if (!analyze) {
      // XPLAIN mode is switched on only when analyze is false, and the post request uses the same
      // test to switch it off.
      ddl.plain("CALL SYSCS_UTIL.SYSCS_SET_XPLAIN_MODE(1)")
        .newStatement();
    }
    ddl.plain(sql).newStatement();
    // Statistics are turned off after the statement and before the retrieval query, which is the
    // last step.
    ddl.plain("CALL SYSCS_UTIL.SYSCS_SET_RUNTIMESTATISTICS(0)")
      .newStatement();
    // There is no newStatement after this, so the VALUES query ends the script and its result is
    // the statistics text.
    ddl.plain("VALUES SYSCS_UTIL.SYSCS_GET_RUNTIMESTATISTICS()");
    return ddl;
  }

  @Override
  public @Nullable DataRequest.RawRequest sqlPostExplainPlan(@NotNull DataRequest.OwnerEx owner,
                                                             boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {

    return new DataRequest.RawRequest(owner) {
      @Override
      public void processRaw(DataRequest.Context context, DatabaseConnection connection) throws Exception {
        // Runs the reset calls directly on the given connection, outside the generated script.
        BarrenStatement.QuietBarrenStatement<String> call = SmartStatements.poweredBy(connection).simple().barren().quiet();
        // Switches statistics off again. The script already does this, but the repeat leaves the
        // connection in that state however the script ended.
        call.execute("CALL SYSCS_UTIL.SYSCS_SET_RUNTIMESTATISTICS(0)");
        if (!analyze) {
          call.execute("CALL SYSCS_UTIL.SYSCS_SET_XPLAIN_MODE(0)");
        }
      }
    };
  }
}
