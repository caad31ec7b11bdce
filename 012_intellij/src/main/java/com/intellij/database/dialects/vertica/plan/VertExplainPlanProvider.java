/*
 * Adds Vertica support to the explain-plan feature. Only servers at version 8.0 or later are
 * accepted. The SQL text it builds is the statement prefixed with "explain verbose". Fetching the
 * plan and building the model is handed to VertPlanModelBuilder, which gets the data source's
 * version so it can read the matching output format.
 */
package com.intellij.database.dialects.vertica.plan;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.plan.ExplainPlanProvider;
import com.intellij.database.plan.PlanModel;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.Version;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VertExplainPlanProvider extends ExplainPlanProvider {
  public VertExplainPlanProvider() {
    super(Dbms.VERTICA);
  }

  @Nullable
  @Override
  public DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                     @NotNull Consumer<PlanModel> consumer,
                                                     @NotNull LocalDataSource dataSource,
                                                     @NotNull String statement,
                                                     boolean run) {
    // The returned request is the builder itself: it runs the explain query on the connection and
    // passes the finished PlanModel to the consumer.
    return new VertPlanModelBuilder(owner, consumer, statement, dataSource.getVersion());
  }

  @Override
  public boolean isSupported(@NotNull Version version) {
    // A 7.x server gives false and an 8.0 server gives true, so the provider is offered for 8.0
    // and later.
    return version.isOrGreater(8, 0);
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String statement, boolean analyze) throws UnsupportedOperationException, IllegalArgumentException {
    return builder.keywords("explain", "verbose").space().plain(statement);
  }
}
