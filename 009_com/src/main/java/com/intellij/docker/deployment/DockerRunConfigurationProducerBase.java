/*
 * Builds Docker deploy-to-server run configurations from an editor or project-view context, and
 * recognizes existing ones that match that context. setupConfigurationFromContext resolves the
 * context's PSI element and file, then asks the subclass for a singleton deployment source type
 * for that file. It then builds a default deployment configuration pointing at the file, lets the
 * subclass adjust it, and assigns the first registered Docker server if there is one.
 * isConfigurationFromContext repeats the element and file lookup and compares server type, source
 * type and source file. onFirstRun opens the run configurations dialog when no server was
 * assigned, and starts the run only if that dialog is confirmed.
 */
package com.intellij.docker.deployment;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deploymentSource.DockerDeploymentConfigurator;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.ConfigurationFromContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.configuration.deployment.DeploymentSourceType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class DockerRunConfigurationProducerBase extends
                                                         LazyRunConfigurationProducer<DeployToServerRunConfiguration<?, DockerDeploymentConfiguration>> {

  /**
   * A null result makes both setup and matching fail. Matching compares this result by identity
   * (==) with the type stored in the configuration, so the same file must yield the same type
   * instance on every call.
   */
  @Nullable
  abstract protected DockerSingletonDeploymentSourceType getDeploymentSourceType(@NotNull PsiFile psiFile);

  /**
   * Called after the source file has been set on the default configuration, so an override sees
   * it. Settings added here are not checked by the default three-argument
   * isConfigurationFromContext unless that method is overridden too.
   */
  abstract protected void customizeConfiguration(@NotNull DockerDeploymentConfiguration deploymentConfig,
                                                 @NotNull PsiElement contextPsi,
                                                 @NotNull PsiFile contextPsiFile);

  @Override
  protected boolean setupConfigurationFromContext(DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> configuration,
                                                  ConfigurationContext context,
                                                  Ref<PsiElement> sourceElement) {
    PsiElement contextPsi = findPsiElement(context);
    if (contextPsi == null) {
      return false;
    }
    // A non-file element is mapped to the containing file of its original element; null means
    // there is no file, and the producer declines.
    PsiFile contextPsiFile = getPsiFile(contextPsi);
    if (contextPsiFile == null) {
      return false;
    }

    DockerSingletonDeploymentSourceType sourceType = getDeploymentSourceType(contextPsiFile);
    if (sourceType == null) {
      return false;
    }

    Project project = context.getProject();
    DockerDeploymentConfigurator configurator = DockerCloudType.getInstance().createDeploymentConfigurator(project);

    // The same source object is given both to the default deployment configuration and to the run
    // configuration itself.
    DeploymentSource deploymentSource = sourceType.getSingletonSource();
    DockerDeploymentConfiguration deploymentConfig = configurator.createDefaultConfiguration(deploymentSource);
    // Storing the source file is what later lets isForSameFile match this configuration back to
    // the file.
    DockerDeploymentConfiguration.ProjectAwareHelper.setSourceFile(project, deploymentConfig, contextPsiFile.getVirtualFile());
    customizeConfiguration(deploymentConfig, contextPsi, contextPsiFile);
    configuration.setDeploymentSource(deploymentSource);
    configuration.setDeploymentConfiguration(deploymentConfig);

    // A null suggestion leaves the configuration's existing name in place.
    String suggestedName = configurator.suggestConfigurationName(deploymentSource, deploymentConfig);
    if (suggestedName != null) {
      configuration.setName(suggestedName);
    }

    // With no Docker server registered the server name becomes null, which onFirstRun detects in
    // order to prompt the user.
    @Nullable RemoteServer<DockerCloudConfiguration> docker = findFirstDockerAccount();
    configuration.setServerName(docker == null ? null : docker.getName());

    return true;
  }

  @Override
  public void onFirstRun(@NotNull ConfigurationFromContext fromContext,
                         @NotNull ConfigurationContext context,
                         @NotNull Runnable startRunnable) {
    DeployToServerRunConfiguration<?, ?> runConfiguration =
      (DeployToServerRunConfiguration<?, ?>)fromContext.getConfiguration();
    Project project = context.getProject();
    boolean cancelled = false;
    // The settings are added to RunManager only if absent, and then selected, so the dialog opens
    // on this configuration.
    if (runConfiguration.getServerName() == null) {
      RunManager runManager = RunManager.getInstance(project);
      RunnerAndConfigurationSettings settings = fromContext.getConfigurationSettings();
      if (!runManager.getAllSettings().contains(settings)) {
        runManager.addConfiguration(settings);
      }
      runManager.setSelectedConfiguration(settings);
      EditConfigurationsDialog dialog = new EditConfigurationsDialog(project);
      // Cancelling skips super.onFirstRun, so startRunnable never runs, while the configuration
      // stays registered in RunManager.
      if (!dialog.showAndGet()) {
        cancelled = true;
      }
    }
    if (!cancelled) {
      super.onFirstRun(fromContext, context, startRunnable);
    }
  }

  @Override
  public boolean isConfigurationFromContext(DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> configuration,
                                            ConfigurationContext context) {
    // Cheap checks on server type and source type come before any PSI lookup; a null deployment
    // source gives a null type, which fails the instanceof test.
    if (configuration.getServerType() != DockerCloudType.getInstance()) {
      return false;
    }
    DeploymentSourceType sourceType =
      Optional.ofNullable(configuration.getDeploymentSource()).map(DeploymentSource::getType).orElse(null);
    if (!(sourceType instanceof DockerSingletonDeploymentSourceType)) {
      return false;
    }

    PsiElement contextPsi = findPsiElement(context);
    if (contextPsi == null) {
      return false;
    }
    PsiFile contextPsiFile = getPsiFile(contextPsi);
    // A file without a virtual file cannot be compared by path, so it never matches.
    return contextPsiFile != null && contextPsiFile.getVirtualFile() != null
           && sourceType == getDeploymentSourceType(contextPsiFile)
           && isConfigurationFromContext(configuration.getDeploymentConfiguration(), contextPsi, contextPsiFile);
  }

  /**
   * The default matches on the source file only.
   */
  protected boolean isConfigurationFromContext(@NotNull DockerDeploymentConfiguration deploymentConfiguration,
                                               @NotNull PsiElement contextPsi,
                                               @NotNull PsiFile contextPsiFile) {
    return DockerDeploymentConfiguration.ProjectAwareHelper.isForSameFile(contextPsi.getProject(), deploymentConfiguration,
                                                                         contextPsiFile.getVirtualFile());
  }

  @Nullable
  private static PsiElement findPsiElement(ConfigurationContext context) {
    // Any missing link (no context, no location, no element) yields null instead of an exception.
    return Optional.ofNullable(context)
      .map(ConfigurationContext::getLocation)
      .map(Location::getPsiElement)
      .map(psi -> ObjectUtils.tryCast(psi, PsiElement.class))
      .orElse(null);
  }

  @Nullable
  private static PsiFile getPsiFile(@NotNull PsiElement psi) {
    return (psi instanceof PsiFile) ? (PsiFile)psi : psi.getOriginalElement().getContainingFile();
  }

  @Nullable
  private static RemoteServer<DockerCloudConfiguration> findFirstDockerAccount() {
    // Takes the first server in the order the manager returns them, or null when none is
    // registered.
    return ContainerUtil.getFirstItem(
      RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()));
  }
}
