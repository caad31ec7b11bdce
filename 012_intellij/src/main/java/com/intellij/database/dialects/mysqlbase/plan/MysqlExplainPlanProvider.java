/*
 * Supplies MySQL-family explain support: it produces request objects that build a PlanModel for a
 * consumer, and it writes the EXPLAIN SQL text for a statement into a DdlBuilder.
 */
package com.intellij.database.dialects.mysqlbase.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MysqlExplainPlanProvider extends ExplainPlanProvider {

  public MysqlExplainPlanProvider(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @Nullable DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                               @NotNull Consumer<PlanModel> consumer,
                                                               @NotNull LocalDataSource dataSource,
                                                               @NotNull String statement, boolean run) {
    // The builder itself serves as the raw request; it is handed the owner, the consumer that
    // receives the PlanModel, and the statement text.
    return new MysqlBasePlanModelBuilder(owner, consumer, statement);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String statement,
                                   boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {
    // Any call with analyze set throws, so callers must pass false.
    if (analyze) {
      throw new UnsupportedOperationException("MYSQL does not support EXPLAIN ANALYZE");
    }
    else {
      // Adds "extended" unless alreadyExtended reports, for this dbms and server version, that it
      // isn't needed.
      builder.keywords("explain", MysqlBasePlanModelBuilder.alreadyExtended(myDbms, dataSource.getVersion()) ? "" : "extended").space();
      builder.plain(statement);
    }
    // The same builder that was passed in is returned.
    return builder;
  }
}
