/*
 * Provides SQLite's explain-plan support. createExplainRequest hands the request owner, the plan
 * consumer and the query text to a SqlitePlanModelBuilder, which serves as the raw request.
 * sqlExplainPlan writes the statement that asks SQLite for a plan.
 */
package com.intellij.database.dialects.sqlite.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqliteExplainPlanProvider extends ExplainPlanProvider {

  public SqliteExplainPlanProvider() {
    super(Dbms.SQLITE);
  }

  @Override
  public @Nullable DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                               @NotNull Consumer<PlanModel> consumer,
                                                               @NotNull LocalDataSource dataSource,
                                                               @NotNull String requestText,
                                                               boolean isPlanForDml) {
    return new SqlitePlanModelBuilder(owner, consumer, requestText);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String sql,
                                   boolean withAnalyze) throws UnsupportedOperationException, IllegalArgumentException {
    // Only plain EXPLAIN can be built. Asking for analyze fails before anything is appended, so
    // the builder is left untouched.
    if (withAnalyze) throw new UnsupportedOperationException("SQLite does not support EXPLAIN ANALYZE");
    // For sql "select 1" this appends the keyword, a space and the text unchanged, giving "explain
    // select 1".
    builder.keyword("explain").space().plain(sql);
    return builder;
  }

}
