/*
 * Supplies EXPLAIN support for Redshift: createExplainRequest hands the statement to a
 * RedshiftPlanModelBuilder, which runs the EXPLAIN query and builds the plan model. sqlExplainPlan
 * renders the EXPLAIN text for a statement and rejects the ANALYZE form.
 */
package com.intellij.database.dialects.redshift.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RedshiftExplainPlanProvider extends ExplainPlanProvider {
  public RedshiftExplainPlanProvider() {
    super(Dbms.REDSHIFT);
  }

  @Nullable
  @Override
  public DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                     @NotNull Consumer<PlanModel> consumer,
                                                     @NotNull LocalDataSource dataSource,
                                                     @NotNull String statement,
                                                     boolean run) {
    // The builder sends its own "EXPLAIN " query when processRaw is called.
    return new RedshiftPlanModelBuilder(owner, consumer, statement);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource, @NotNull DdlBuilder builder, @NotNull String statement, boolean analyze)
    throws UnsupportedOperationException, IllegalArgumentException {
    builder.keywords("explain").space();
    if (analyze) {
      // Any call with analyze set to true ends here with an UnsupportedOperationException.
      throw new UnsupportedOperationException("EXPLAIN ANALYZE is not supported by Redshift");
    }
    // The statement is appended verbatim, so "select 1" becomes "explain select 1".
    builder.plain(statement);
    return builder;
  }
}
