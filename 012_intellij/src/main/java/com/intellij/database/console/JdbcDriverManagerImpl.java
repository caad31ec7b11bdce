/*
 * Hands out JDBC drivers that run in remote console processes, one set per local data source, and
 * keeps the SSH tunnels opened for them. getDriver goes through the anonymous
 * RemoteConsoleProcessSupport, whose getRunProfileState opens a tunnel right after the run state
 * is built. releaseDriver, on a pooled thread, ends connections, releases the process, finishes
 * the credentials session, and removes the tunnel once no configuration of that data source stays
 * active. myTunnelMap is the state shared by tunnel creation, getLocalPort, releaseDriver and
 * stopAll. A facade listener releases drivers whose data source vanished or was replaced, and this
 * manager's own listeners hear of each count change through invokeLater.
 */
package com.intellij.database.console;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseConnectionManager;
import com.intellij.database.dataSource.DatabaseSshTunnelEstablisher;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.ConsoleRunConfiguration;
import com.intellij.database.util.DbImplUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ssh.SshSession;
import com.intellij.ssh.SshTransportException;
import com.intellij.util.EventDispatcher;
import com.intellij.util.Functions;
import com.intellij.util.containers.ContainerUtil;

import java.sql.Driver;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JdbcDriverManagerImpl extends JdbcDriverManager {
  /**
   * Multicasts to listeners added through addModificationTrackerListener; it is fired only from
   * fireModificationCountChanged below.
   */
  private final EventDispatcher<ModificationTrackerListener<JdbcDriverManager>> myDispatcher =
      DataSourceUiUtil.eventDispatcher(ModificationTrackerListener.class);

  private final RemoteConsoleProcessSupport<LocalDataSource, Driver> mySupport;
  private final Project myProject;

  /**
   * SSH session and its local port per data source; concurrent because it is written while
   * building run states and also from releaseDriver's pooled thread.
   */
  private final Map<LocalDataSource, Pair<SshSession, Integer>> myTunnelMap = ContainerUtil.newConcurrentMap();

  public JdbcDriverManagerImpl(DbPsiFacade psiFacade) {
    myProject = psiFacade.getProject();
    mySupport = new RemoteConsoleProcessSupport<LocalDataSource, Driver>(Driver.class) {
      protected void fireModificationCountChanged() {
        // The count rises at once, so getModificationTracker reflects it before the listeners,
        // queued through invokeLater, are told.
        JdbcDriverManagerImpl.this.incModificationCount();
        ApplicationManager.getApplication().invokeLater(() -> {
          JdbcDriverManagerImpl.this.myDispatcher.getMulticaster().modificationCountChanged(JdbcDriverManagerImpl.this);
        });
      }

      @Override
      protected ConsoleRunConfiguration.RunContext createRunContext(@NotNull LocalDataSource target) {
        return new JdbcConsoleRunContext(target);
      }

      @Override
      protected String getName(@NotNull LocalDataSource dataSource) {
        return dataSource.getName();
      }

      @Override
      protected void logText(@NotNull ConsoleRunConfiguration configuration, @NotNull ProcessEvent event, @NotNull Key<?> outputType) {
        String text = StringUtil.notNullize(event.getText());
        // Console process stderr is logged as a warning and other output as info, both trimmed.
        if (outputType == ProcessOutputTypes.STDERR) LOG.warn(text.trim());
        else LOG.info(text.trim());
      }

      @Override
      protected RunProfileState getRunProfileState(@NotNull LocalDataSource target,
                                                   @NotNull ConsoleRunConfiguration configuration,
                                                   @NotNull Executor executor) throws ExecutionException {
        // The run state is built first; if the tunnel then fails, the ExecutionException
        // propagates and this state is never returned.
        RunProfileState result = super.getRunProfileState(target, configuration, executor);
        createTunnel(target, configuration.CREDENTIALS);
        return result;
      }

      @Override
      public void stopAll(boolean waitFor) {
        super.stopAll(waitFor);
        // Sessions are copied out and the map cleared before disconnecting, so a later
        // destroyTunnel finds nothing to close; with tunnels for two data sources, both sessions
        // are disconnected after super has stopped all processes.
        List<SshSession> tunnels = ContainerUtil.map(ContainerUtil.newArrayList(myTunnelMap.values()), Functions.pairFirst());
        myTunnelMap.clear();
        for (SshSession session : tunnels) {
          destroyTunnelImpl(session);
        }
      }
    };

    psiFacade.addModificationTrackerListener(new ModificationTrackerListener<DbPsiFacade>() {
      @Override
      public void modificationCountChanged(@NotNull DbPsiFacade source) {
        // release drivers whose data source was removed or replaced
        for (Pair<LocalDataSource, ConsoleRunConfiguration> pair : mySupport.getActiveConfigurations()) {
          // a temporary copy (e.g. a settings page's, testing its connection) is no data source of the facade: it is
          // released when its connection is
          if (pair.first.isTemporary()) continue;
          DbDataSource dataSource = source.findDataSource(pair.first.getUniqueId());
          LocalDataSource localDataSource = DbImplUtil.getMaybeLocalDataSource(dataSource);
          // Identity comparison, so a data source rebuilt as a new object with the same unique id
          // also counts as replaced.
          if (localDataSource != pair.first) {
            // The null configuration makes releaseDriver finish the session in the global
            // DatabaseCredentials instance.
            releaseDriver(pair.first, null);
          }
        }
      }
    }, myProject);

    // mySupport is disposed together with the project.
    Disposer.register(myProject, mySupport);
  }

  @Override
  public ModificationTracker getModificationTracker() {
    return this;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull ConsoleRunConfiguration getDefaultRunConfiguration(@NotNull LocalDataSource dataSource,
                                                                     @Nullable DatabaseCredentials credentialsStore) {
    return chooseRunConfiguration(myProject, dataSource, credentialsStore);
  }

  @Override
  public List<ConsoleRunConfiguration> getActiveConfigurations(@NotNull LocalDataSource dataSource) {
    return mySupport.getActiveConfigurations(dataSource);
  }

  @Override
  public Driver getDriver(@NotNull LocalDataSource dataSource, @NotNull ConsoleRunConfiguration runConfiguration) throws Exception {
    return mySupport.acquire(dataSource, runConfiguration);
  }

  @Override
  public @NotNull Future<?> releaseDriver(@NotNull LocalDataSource dataSource, @Nullable ConsoleRunConfiguration runConfiguration) {
    // Order matters: connections are ended, then the release is awaited, then the credentials
    // session is finished, and only then is the tunnel checked; exceptions from release are
    // swallowed so the later steps still run.
    return ApplicationManager.getApplication().executeOnPooledThread(() -> {
      terminateConnections(dataSource, runConfiguration);
      try {
        mySupport.release(dataSource, runConfiguration).get();
      }
      catch (Exception e) {
        // ignore
      }
      (runConfiguration == null ? DatabaseCredentials.getInstance() : runConfiguration.CREDENTIALS).handleSessionFinished(dataSource);
      List<ConsoleRunConfiguration> list = getActiveConfigurations(dataSource);
      // With two active configurations on one data source, releasing the first keeps the tunnel
      // and releasing the second removes it.
      if (list.isEmpty()) destroyTunnel(dataSource);
    });
  }

  @Override
  public void addModificationTrackerListener(ModificationTrackerListener<JdbcDriverManager> listener, Disposable parentDisposable) {
    myDispatcher.addListener(listener, parentDisposable);
  }

  @Override
  public @Nullable Integer getLocalPort(@NotNull LocalDataSource dataSource) {
    Pair<SshSession, Integer> pair = myTunnelMap.get(dataSource);
    // Null when no tunnel is recorded for the data source.
    return Pair.getSecond(pair);
  }

  private static ConsoleRunConfiguration chooseRunConfiguration(Project project,
                                                                LocalDataSource source,
                                                                @Nullable DatabaseCredentials temporaryStore) {
    JdbcDriverManager driverManager = getDriverManager(project);
    // A store counts as temporary only when given and not the global instance; such a store never
    // reuses an active configuration and always gets a fresh one holding it.
    boolean isTemporary = temporaryStore != null && temporaryStore != DatabaseCredentials.getInstance();
    if (!isTemporary) {
      List<ConsoleRunConfiguration> configurations = driverManager.getActiveConfigurations(source);
      if (!configurations.isEmpty()) {
        // For non-temporary requests, the first active configuration is shared rather than
        // creating a new one.
        return configurations.get(0);
      }
    }
    ConsoleRunConfiguration runConfiguration = ConsoleRunConfiguration.newConfiguration(project);
    runConfiguration.setOptionsFromDataSource(source);
    if (temporaryStore != null) {
      runConfiguration.CREDENTIALS = temporaryStore;
    }
    return runConfiguration;
  }

  private void createTunnel(@NotNull LocalDataSource dataSource, @NotNull DatabaseCredentials credentialsStore) throws ExecutionException {
    try {
      // Runs synchronously, so building the run state waits until the tunnel is up.
      Pair<SshSession, Integer> pair = DatabaseSshTunnelEstablisher.createTunnelSync(myProject, dataSource, credentialsStore);
      // A null result adds nothing, so the data source keeps no local port.
      // A tunnel already in use for this data source is kept, and the new session is closed.
      if (pair != null && myTunnelMap.putIfAbsent(dataSource, pair) != null) destroyTunnelImpl(pair.first);
    }
    catch (SshTransportException e) {
      // Both SSH failures reach the caller as ExecutionException with an "SSH: " prefix.
      throw new ExecutionException("SSH: " + e.getMessage(), e);
    }
    catch (UnsupportedOperationException e) {
      throw new ExecutionException("SSH: " + e.getMessage(), e);
    }
  }

  private static void terminateConnections(@NotNull LocalDataSource source, @Nullable ConsoleRunConfiguration runConfiguration) {
    try {
      // Failures are ignored so releaseDriver still releases the process and the tunnel.
      DatabaseConnectionManager.getInstance().terminateConnections(source, runConfiguration);
    }
    catch (Exception e) {
      // ignore
    }
  }

  private void destroyTunnel(LocalDataSource dataSource) {
    // remove is atomic on the concurrent map, so among concurrent callers only one gets the pair
    // and disconnects it.
    Pair<SshSession, Integer> pair = myTunnelMap.remove(dataSource);
    if (pair == null) return;
    destroyTunnelImpl(pair.first);
  }

  private static void destroyTunnelImpl(SshSession session) {
    if (session == null) return;
    try {
      session.disconnect();
    }
    catch (Exception e) {
      // ignore
    }
  }
}
