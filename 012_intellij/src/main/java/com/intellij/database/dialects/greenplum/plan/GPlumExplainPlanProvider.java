/*
 * Builds EXPLAIN statements for Greenplum and creates the request object that turns the plan
 * output into a PlanModel, delegating that parsing to GPlumPlanModelBuilder. Analyzed plans are
 * not offered: asking for one ends in an exception.
 */
package com.intellij.database.dialects.greenplum.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GPlumExplainPlanProvider extends ExplainPlanProvider {
  public GPlumExplainPlanProvider() {
    super(Dbms.GREENPLUM);
  }

  @Nullable
  @Override
  public DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx splitOwner,
                                                     @NotNull Consumer<PlanModel> onSuccess,
                                                     @NotNull LocalDataSource dataSource,
                                                     @NotNull String sql,
                                                     boolean withAnalyze) {
    // Only the owner, the success callback and the SQL reach the builder; dataSource and
    // withAnalyze are not used here.
    return new GPlumPlanModelBuilder(splitOwner, onSuccess, sql);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String sql,
                                   boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    // The keyword is appended before the analyze check, so callers passing analyze=true get
    // UnsupportedOperationException with the builder already holding the explain prefix.
    builder.keywords("explain").space();
    if (analyze) {
      throw new UnsupportedOperationException("EXPLAIN ANALYZE is not supported by Redshift");
    }
    // The query is appended unchanged after the keyword and space, so "select 1" becomes the
    // explain keyword followed by "select 1".
    builder.plain(sql);
    return builder;
  }
}
