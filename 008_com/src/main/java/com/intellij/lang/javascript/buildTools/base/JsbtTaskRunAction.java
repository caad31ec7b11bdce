package com.intellij.lang.javascript.buildTools.base;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks of a build file: a run configuration of the tool's type is made for them (reusing the project's one that
 * already runs them) and run with the Run executor; its process shows in the Run tool window.
 */
public class JsbtTaskRunAction extends AnAction {
  private static final Logger LOG = Logger.getInstance(JsbtTaskRunAction.class);

  private final Project myProject;
  private final JsbtService myService;
  private final JsbtTaskSet myTaskSet;

  public JsbtTaskRunAction(@NotNull Project project, @NotNull JsbtService service, @NotNull JsbtTaskSet taskSet) {
    // The title lists the tasks separated by spaces, for example "Run 'build test'".
    super("Run '" + StringUtil.join(taskSet.getTaskNames(), " ") + "'", service.getSearchEverywhereDescription(), service.getIcon());
    myProject = project;
    myService = service;
    myTaskSet = taskSet;
  }

  @Nullable
  public Project getProject() {
    // Returns null once the project is disposed.
    return myProject.isDisposed() ? null : myProject;
  }

  @NotNull
  public JsbtTaskSet getTaskSet() {
    return myTaskSet;
  }

  public void setIcon(@Nullable Icon icon) {
    getTemplatePresentation().setIcon(icon);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    try {
      ProcessHandler handler = run(DefaultRunExecutor.getRunExecutorInstance());
      // run returns a process that has not started yet, so this starts it.
      if (handler != null) handler.startNotify();
    }
    catch (ExecutionException ex) {
      LOG.warn("Cannot run " + myTaskSet, ex);
    }
  }

  /**
   * Makes (or finds) the configuration for the tasks and runs it: its run shows in the Run tool window; the process (not
   * started yet: the caller starts it once it listens) is returned, null when the run started none.
   */
  @Nullable
  public ProcessHandler run(@NotNull Executor executor) throws ExecutionException {
    RunConfiguration configuration = findOrCreateConfiguration();
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) {
      throw new ExecutionException("No runner for " + configuration.getName());
    }
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, configuration, myProject);
    // A one-element array lets the callback lambda hand the process back.
    ProcessHandler[] handler = new ProcessHandler[1];
    environment.setCallback(result -> {
      handler[0] = result.getProcessHandler();
      ExecutionManager.getInstance(myProject).getContentManager().showRunContent(
        executor, new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(), null, configuration.getName()));
    });
    runner.execute(environment);
    // This stays null unless the callback ran during execute.
    return handler[0];
  }

  @NotNull
  private RunConfiguration findOrCreateConfiguration() {
    ConfigurationFactory factory = myService.getConfigurationFactory();
    // A fresh configuration from the template is built and set up first, so it can be compared
    // with existing ones.
    RunConfiguration configuration = factory.createConfiguration("", factory.createTemplateConfiguration(myProject));
    myService.setupRunConfiguration(configuration, myTaskSet);
    for (RunConfiguration existing : com.intellij.execution.RunManager.getInstance(myProject).getConfigurationsList(factory.getType())) {
      // The first matching existing configuration wins. Otherwise the fresh one is run without
      // being added to the run manager.
      if (myService.isConfigurationMatched(existing, configuration)) {
        return existing;
      }
    }
    return configuration;
  }
}
