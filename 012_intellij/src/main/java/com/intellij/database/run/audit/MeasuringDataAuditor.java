package com.intellij.database.run.audit;

import com.intellij.database.datagrid.DataAuditor;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

/**
 * Tells how long each statement of a request took, unless the request is marked silent.
 */
public class MeasuringDataAuditor implements DataAuditor {
  /**
   * Callers set this to TRUE on a context to suppress its timing message.
   */
  public static final Key<Boolean> SILENT_KEY = Key.create("MeasuringDataAuditor.SILENT");
  private static final Key<Long> START_KEY = Key.create("MeasuringDataAuditor.START");

  private final DataAuditor myOutput;

  /**
   * @param output receives the timing messages
   */
  public MeasuringDataAuditor(@NotNull DataAuditor output) {
    myOutput = output;
  }

  @Override
  public void beforeStatement(@NotNull DataRequest.Context context) {
    // The start time is kept per context, so statements on different contexts are timed apart.
    context.putUserData(START_KEY, System.currentTimeMillis());
  }

  @Override
  public void afterStatement(@NotNull DataRequest.Context context) {
    Long start = context.getUserData(START_KEY);
    // Cleared here, so an afterStatement with no matching beforeStatement prints nothing.
    context.putUserData(START_KEY, null);
    if (start == null || Boolean.TRUE.equals(context.getUserData(SILENT_KEY))) return;
    // For example, started at 1000 and finished at 1250 gives "completed in 250 ms".
    myOutput.print(context, "completed in " + (System.currentTimeMillis() - start) + " ms");
  }
}
