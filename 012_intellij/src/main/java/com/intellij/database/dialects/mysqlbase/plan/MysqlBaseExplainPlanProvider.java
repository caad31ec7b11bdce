/*
 * Explain-plan support for MySQL-family databases. createExplainRequest hands the query to
 * MysqlBasePlanModelBuilder, which acts as the raw request and delivers the plan to the consumer.
 * sqlExplainPlan instead writes the EXPLAIN statement text into a DdlBuilder. The analyze flag is
 * rejected on the text path and not passed on by the request path.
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

public class MysqlBaseExplainPlanProvider extends ExplainPlanProvider {
  public MysqlBaseExplainPlanProvider(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @Nullable DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                               @NotNull Consumer<PlanModel> consumer,
                                                               @NotNull LocalDataSource dataSource,
                                                               @NotNull String sql, boolean analyze) {
    // The new builder is itself the request; dataSource and analyze are not passed to it.
    return new MysqlBasePlanModelBuilder(owner, consumer, sql);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String sql,
                                   boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    // The check runs before anything is written, so a rejected call leaves the builder unchanged.
    if (analyze) {
      throw new UnsupportedOperationException("MYSQL does not support EXPLAIN ANALYZE");
    }
    // The "extended" keyword is added only when alreadyExtended returns false for this dbms and
    // server version; otherwise the second keyword is empty.
    builder.keywords("explain", MysqlBasePlanModelBuilder.alreadyExtended(myDbms, dataSource.getVersion()) ? "" : "extended");
    builder.space();
    // The query text is appended as given, without quoting.
    builder.plain(sql);
    // The same builder that was passed in is returned, so calls can be chained.
    return builder;
  }
}
