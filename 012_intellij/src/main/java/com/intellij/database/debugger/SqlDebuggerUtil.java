/*
 * Decides whether a data source can be debugged and launches a debug session for it.
 * canStartDebugProcess checks a registry flag and whether a facade is registered for the data
 * source's DBMS. startDebugProcess looks up that facade again and builds a minimal run profile. It
 * runs the profile with the debug executor through MyRunner, which starts an XDebugSession whose
 * process is a SqlDebugProcess. Precondition: canStartDebugProcess returned true for the data
 * source, because MyRunner requires a non-null facade.
 */
package com.intellij.database.debugger;

import com.intellij.database.DbmsExtension;
import com.intellij.database.model.DasDataSource;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.text.UniqueNameGenerator;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class SqlDebuggerUtil {
  /**
   * Extension point keyed by DBMS; forDbms yields the registered facade, or null when that DBMS
   * has none.
   */
  static final DbmsExtension<SqlDebuggerFacade> FACADE_EP = new DbmsExtension<>("com.intellij.database.debuggerFacade");

  public static boolean canStartDebugProcess(@NotNull DasDataSource dataSource) {
    // Debugging stays off unless the database.debug.enable registry key is set.
    if (!Registry.is("database.debug.enable")) return false;

    return FACADE_EP.forDbms(dataSource.getDbms()) != null;
  }

  public static void startDebugProcess(@NotNull Project project, @NotNull DasDataSource dataSource, @NotNull String title) {
    SqlDebuggerFacade facade = FACADE_EP.forDbms(dataSource.getDbms());

    // Collects the display names of every run content already open in the project, so the
    // generated title avoids them.
    JBIterable<RunContentDescriptor> descriptors = JBIterable.from(ExecutionManager.getInstance(project).getContentManager()
                                                                     .getAllDescriptors());
    Set<String> names = descriptors.map(d -> d.getDisplayName()).toSet();

    // Captured once so the anonymous profile below can return it.
    Icon icon = dataSource.getIcon(0);
    // If "db" is already open, a name of the form "db (n)" is produced for the first free n. This
    // title only labels the error report; the profile itself is named with the raw title.
    String uniqueTitle = UniqueNameGenerator.generateUniqueName(title, "", "", " (", ")", s -> !names.contains(s));
    try {
      // The profile carries only a name and an icon; its state's execute returns null, and
      // MyRunner.execute never calls it but starts the session itself.
      RunProfile profile = new RunProfile() {
        @Override
        public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
          return new RunProfileState() {
            @Override
            public @Nullable ExecutionResult execute(Executor executor, @NotNull ProgramRunner runner) {
              return null;
            }
          };
        }

        @NotNull
        @Override
        public String getName() {
          return title;
        }

        @Override
        public @Nullable Icon getIcon() {
          return icon;
        }
      };
      // The runner is set explicitly because MyRunner.canRun returns false, so the platform would
      // not select it for this profile by itself.
      new ExecutionEnvironmentBuilder(project, DefaultDebugExecutor.getDebugExecutorInstance())
        .runner(new MyRunner(facade)).runProfile(profile).buildAndExecute();
    } catch (ExecutionException e) {
      // Launch failures are reported in the debug tool window under the unique title.
      ExecutionUtil.handleExecutionError(project, DefaultDebugExecutor.getDebugExecutorInstance().getToolWindowId(), uniqueTitle, e);
    }
  }

  /**
   * Opens an XDebugSession backed by a SqlDebugProcess for its facade and ignores the run profile
   * state.
   */
  static class MyRunner extends AsyncProgramRunner {
    final SqlDebuggerFacade facade;

    MyRunner(@NotNull SqlDebuggerFacade facade) {
      this.facade = facade;
    }

    @NotNull
    @Override
    protected Promise<RunContentDescriptor> execute(@NotNull ExecutionEnvironment environment,
                                                    @NotNull RunProfileState state) throws ExecutionException {
      // The starter receives the new session, so the SqlDebugProcess is bound to the same session
      // that owns it.
      final XDebugSession session = XDebuggerManager.getInstance(environment.getProject()).startSession(environment, new XDebugProcessStarter() {
        @Override
        @NotNull
        public XDebugProcess start(@NotNull XDebugSession session) {
          return new SqlDebugProcess(session, facade);
        }
      });
      // The session already exists, so the promise is resolved at once with its content
      // descriptor.
      return Promises.resolvedPromise(session.getRunContentDescriptor());
    }

    @NotNull
    @Override
    public String getRunnerId() {
      // The class name serves as the runner id.
      return getClass().getName();
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
      // It is never picked automatically; it runs only when passed to
      // ExecutionEnvironmentBuilder.runner.
      return false;
    }
  }
}
