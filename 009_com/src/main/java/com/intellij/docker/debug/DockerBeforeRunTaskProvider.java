/*
 * Adds a before-run step that starts a chosen Docker run configuration ahead of another run
 * configuration and waits for it to report success. createTask makes a task only when an adapter
 * factory matches the configuration and yields a request. configureTask binds that request, shows
 * a dialog built from DockerBeforeRunTaskUI and writes the edits back on OK. executeTask starts
 * the target through a launcher and blocks on a future for up to two minutes, reporting failures
 * through a notifier instead of throwing.
 */
package com.intellij.docker.debug;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.remoteDebug.RemoteServerRequest;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Key;
import com.intellij.remoteServer.util.CloudNotifier;

import icons.DockerIcons;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerBeforeRunTaskProvider extends BeforeRunTaskProvider<DockerBeforeRunTask> {

  /**
   * getId and getInstance must use this same key, because getInstance finds the provider
   * registered under it.
   */
  static final Key<DockerBeforeRunTask> ID = Key.create(DockerBeforeRunTask.class.getName());
  /**
   * Used only by executeTask to show launch failures.
   */
  private final CloudNotifier myNotifier = new CloudNotifier(DockerBundle.getText("DockerBeforeRunTaskProvider.notifier"));
  private final Project myProject;

  public static DockerBeforeRunTaskProvider getInstance(@NotNull Project project) {
    return (DockerBeforeRunTaskProvider)BeforeRunTaskProvider.getProvider(project, ID);
  }

  public DockerBeforeRunTaskProvider(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public Key<DockerBeforeRunTask> getId() {
    return ID;
  }

  @Override
  public String getName() {
    return DockerBundle.getText("DockerBeforeRunTaskProvider.name");
  }

  @Override
  public @Nullable Icon getIcon() {
    return DockerIcons.Docker;
  }

  @Override
  public @Nullable Icon getTaskIcon(DockerBeforeRunTask task) {
    // Each step may yield null: a null task, a task without a Docker run config, or a config with
    // no icon; any of these gives null.
    return Optional.ofNullable(task).map(DockerBeforeRunTask::getDockerRunConfig).map(DockerRunConfigurationUtils::getRunConfigurationIcon).orElse(null);
  }

  @Override
  public String getDescription(DockerBeforeRunTask task) {

    // Without a Docker run config name, the generic description from the superclass is used.
    String dockerConfigName = Optional.ofNullable(task).map(DockerBeforeRunTask::getDockerRunConfig).map(RunConfigurationBase::getName).orElse(null);
    if (dockerConfigName != null) {
      return DockerBundle.getText("DockerBeforeRunTaskProvider.description", dockerConfigName);
    }
    else {
      return super.getDescription(task);
    }
  }

  @Override
  public @Nullable DockerBeforeRunTask createTask(@NotNull RunConfiguration runConfiguration) {

    // No task is offered for the default project.
    if (myProject.isDefault()) {
      return null;
    }

    // A task needs a request adapter: configurations with no matching factory, or whose factory
    // yields no adapter, get no task.
    RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findAdapterFactory(runConfiguration);
    if (factory == null) {
      return null;
    }

    RemoteServerRequest adapter = factory.createAdapter();
    if (adapter == null) {
      return null;
    }

    return new DockerBeforeRunTask(myProject, adapter);
  }

  @Override
  public boolean executeTask(@NotNull DataContext context, @NotNull RunConfiguration configuration, @NotNull ExecutionEnvironment env, @NotNull DockerBeforeRunTask task) {

    DockerBeforeRunTask.TargetRunConfig targetRunConfig = task.getTargetRunConfig();
    // Without a chosen target the step reports failure at once.
    if (targetRunConfig == null) {
      return false;
    }

    DockerBeforeRunTaskLauncherBase launcher = targetRunConfig.createLauncher(env, task);
    CompletableFuture<String> promise = new CompletableFuture<>();
    try {
      // The launcher completes the promise with a string; only "true", ignoring case, counts as
      // success, and any other value, null included, fails without a message.
      launcher.startAsBeforeRunStep(promise);
      // Blocks the calling thread for at most two minutes; a timeout or an interrupt both give the
      // same message.
      String dockerOk = promise.get(2, TimeUnit.MINUTES);
      return "true".equalsIgnoreCase(dockerOk);
    }
    catch (TimeoutException | InterruptedException e) {
      myNotifier.showMessage("Unable to locate started container", MessageType.ERROR);
    }
    catch (RuntimeConfigurationException e) {
      myNotifier.showMessage("Configuration error: " + e.getMessage(), MessageType.ERROR);
    }
    catch (ExecutionException e) {
      myNotifier.showMessage("Launch error: " + e.getMessage(), MessageType.ERROR);
    }
    return false;
  }

  @Override
  public boolean isConfigurable() {
    return true;
  }

  @Override
  public boolean configureTask(@NotNull RunConfiguration configuration, @NotNull DockerBeforeRunTask task) {

    RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findAdapterFactory(configuration);
    if (factory == null) {
      return false;
    }

    // The task's request is bound to the configuration before the editor reads it, and resetFrom
    // must run before createUI so the fields hold the task's values.
    factory.bind(task.getRequest(), configuration);
    DockerBeforeRunTaskUI editor = new DockerBeforeRunTaskUI(configuration.getProject(), factory, task);
    editor.resetFrom();

    JComponent ui = editor.createUI();
    DialogBuilder builder = new DialogBuilder(myProject);
    builder.setTitle("Configure Docker");
    builder.setDimensionServiceKey("#DockerBeforeRunTaskProvider");
    builder.addOkAction();
    builder.addCancelAction();
    builder.setCenterPanel(ui);
    builder.setPreferredFocusComponent(ui);

    // Only OK writes the edits back; on Cancel the task is untouched because the table edited
    // copies, and false tells the caller nothing changed.
    if (builder.show() == DialogWrapper.OK_EXIT_CODE) {
      editor.applyTo(task);
      return true;
    }
    return false;
  }


}
