/*
 * Builds the Hive explain-plan SQL text. The constructor binds this provider to the Hive DBMS. It
 * never creates an executable explain request and reports no server version as supported.
 * sqlExplainPlan still writes the explain prefix and the statement into a builder the caller
 * supplies.
 */
package com.intellij.database.dialects.hive.plan;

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

public class HiveExplainPlanProvider extends ExplainPlanProvider {
  public HiveExplainPlanProvider() {
    super(Dbms.HIVE);
  }

  @Nullable
  @Override
  public DataRequest.RawRequest createExplainRequest(@NotNull DataRequest.OwnerEx owner,
                                                     @NotNull Consumer<PlanModel> consumer,
                                                     @NotNull LocalDataSource dataSource,
                                                     @NotNull String statement,
                                                     boolean run) {
    // Returns null for every owner, consumer, data source, statement and run flag, so callers
    // never get a request object from this provider.
    return null;
  }

  @Override
  public boolean isSupported(@NotNull Version version) {
    // Returns false for every version passed in.
    return false;
  }

  @Override
  public DdlBuilder sqlExplainPlan(@NotNull LocalDataSource dataSource,
                                   @NotNull DdlBuilder builder,
                                   @NotNull String statement,
                                   boolean analyze) {
    // analyze true gives the keywords explain analyze, and false gives explain extended. For
    // statement select 1 with analyze false, the builder gets explain extended, a space, then
    // select 1.
    if (analyze) {
      builder.keywords("explain", "analyze").space();
    }
    else {
      builder.keywords("explain", "extended").space();
    }
    // The statement is appended unchanged as plain text, and the same builder is returned so calls
    // can chain.
    builder.plain(statement);
    return builder;
  }
}
