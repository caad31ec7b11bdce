package com.intellij.database.console;

import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The runs that serve targets (data sources): one per target and run configuration, started on the first acquire and
 * kept until released. A run's entry point (for JDBC: the driver) is made by the target's run context in this process.
 */
public abstract class RemoteConsoleProcessSupport<Target, EntryPoint> implements Disposable {
  private final Class<EntryPoint> myEntryPointClass;
  /**
   * The map is keyed by Pair equality and guarded by locking on itself. Its insertion order lists
   * runs in the order they started.
   */
  private final Map<Pair<Target, ConsoleRunConfiguration>, EntryPoint> myRuns = new LinkedHashMap<>();

  protected RemoteConsoleProcessSupport(@NotNull Class<EntryPoint> entryPointClass) {
    myEntryPointClass = entryPointClass;
  }

  protected abstract void fireModificationCountChanged();

  protected abstract ConsoleRunConfiguration.RunContext createRunContext(@NotNull Target target);

  protected abstract String getName(@NotNull Target target);

  protected abstract void logText(@NotNull ConsoleRunConfiguration configuration, @NotNull ProcessEvent event, @NotNull Key<?> outputType);

  /**
   * The state that starts the run of the target under the configuration (overridden to set up what the run needs).
   */
  protected RunProfileState getRunProfileState(@NotNull Target target,
                                               @NotNull ConsoleRunConfiguration configuration,
                                               @NotNull Executor executor) throws ExecutionException {
    // the entry point is made in this process (acquire): there is no process to start
    return (e, runner) -> null;
  }

  /**
   * The entry point of the target's run under the configuration, started when it does not run yet.
   */
  public @NotNull EntryPoint acquire(@NotNull Target target, @NotNull ConsoleRunConfiguration configuration) throws Exception {
    Pair<Target, ConsoleRunConfiguration> key = Pair.create(target, configuration);
    synchronized (myRuns) {
      EntryPoint running = myRuns.get(key);
      if (running != null) return running;
    }
    // Overrides can prepare the run here; the returned state is not executed.
    getRunProfileState(target, configuration, DefaultRunExecutor.getRunExecutorInstance());
    // The entry point is made outside the lock, so a slow driver load does not block other
    // targets. Two callers may therefore both make one.
    EntryPoint entryPoint = myEntryPointClass.cast(createRunContext(target).createEntryPoint());
    logText(configuration, new ProcessEvent("Started " + getName(target) + "\n"), ProcessOutputTypes.STDOUT);
    synchronized (myRuns) {
      // The first stored entry point wins. A caller that lost returns the stored one, drops its
      // own and fires no change.
      EntryPoint running = myRuns.putIfAbsent(key, entryPoint);
      if (running != null) return running;
    }
    // This fires only when a new run was stored, and outside the lock.
    fireModificationCountChanged();
    return entryPoint;
  }

  /**
   * Stops the target's run under the configuration (all of the target's runs for null).
   */
  public @NotNull Future<?> release(@NotNull Target target, @Nullable ConsoleRunConfiguration configuration) {
    boolean removed;
    synchronized (myRuns) {
      // Matching is by identity, unlike the lookup in acquire. A null configuration removes every
      // run of the target.
      removed = myRuns.keySet().removeIf(key -> key.first == target && (configuration == null || key.second == configuration));
    }
    if (removed) fireModificationCountChanged();
    // The run is already gone, so the future is complete at once.
    return CompletableFuture.completedFuture(null);
  }

  public @NotNull List<Pair<Target, ConsoleRunConfiguration>> getActiveConfigurations() {
    synchronized (myRuns) {
      // A copy, so callers iterate without holding the lock.
      return new ArrayList<>(myRuns.keySet());
    }
  }

  public @NotNull List<ConsoleRunConfiguration> getActiveConfigurations(@NotNull Target target) {
    List<ConsoleRunConfiguration> result = new ArrayList<>();
    for (Pair<Target, ConsoleRunConfiguration> key : getActiveConfigurations()) {
      if (key.first == target) result.add(key.second);
    }
    return result;
  }

  /**
   * Stops every run.
   */
  public void stopAll(boolean waitFor) {
    boolean any;
    synchronized (myRuns) {
      any = !myRuns.isEmpty();
      myRuns.clear();
    }
    // This fires only when there was a run to stop.
    if (any) fireModificationCountChanged();
  }

  @Override
  public void dispose() {
    stopAll(false);
  }
}
