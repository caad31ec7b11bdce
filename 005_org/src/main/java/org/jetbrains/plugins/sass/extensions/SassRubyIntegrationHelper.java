/*
 * Abstract service linking Sass support to Ruby tooling: extension function lookup and completion,
 * access to the Compass extension, Ruby module and gem checks, and running external commands.
 * getInstance prefers a test override and otherwise returns the registered service.
 * setTestingHelper installs that override and clears it when the given disposable is disposed.
 * execScript runs a command on the caller's thread under a registry-defined timeout and returns
 * its captured output. createCompassConfigurable builds the Compass settings UI around the
 * registered Compass extension.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.extensions.compass.CompassConfigurable;
import org.jetbrains.plugins.sass.extensions.compass.CompassSassExtension;

public abstract class SassRubyIntegrationHelper {
  /**
   * Static and therefore shared by every caller; while it is non-null it takes precedence over the
   * registered service.
   */
  private static SassRubyIntegrationHelper myTestingHelper;

  @NotNull
  public static SassRubyIntegrationHelper getInstance() {
    // The test override is checked first, so a test sees its own helper even when a service is
    // registered.
    if (myTestingHelper != null) return myTestingHelper;
    SassRubyIntegrationHelper service = ServiceManager.getService(SassRubyIntegrationHelper.class);
    //noinspection ConstantConditions
    return service;
  }

  public static void setTestingHelper(@NotNull SassRubyIntegrationHelper helper,
                                      @NotNull Disposable parentDisposable) {
    myTestingHelper = helper;
    // Clearing the field on dispose makes later callers fall back to the registered service again.
    Disposer.register(parentDisposable, () -> myTestingHelper = null);
  }

  public abstract void fillCompletionResultWithExtensionFunctions(@NotNull CompletionResultSet resultSet,
                                                                   @NotNull Project project,
                                                                   @NotNull GlobalSearchScope scope);
  @NotNull
  public abstract Collection<? extends SassExtensionFunctionInfo> findExtensionFunctions(@NotNull String name,
                                                                                         @NotNull Project project,
                                                                                         @NotNull GlobalSearchScope scope);

  /**
   * By default, lookup objects are recognized purely by type.
   */
  public boolean isSassExtensionLookupObject(@Nullable Object object) {
    return object instanceof SassExtensionFunctionInfo;
  }

  @NotNull
  public abstract CompassSassExtension getCompassExtension();

  public abstract boolean hasRubyPlugin();

  public abstract boolean isRubyModule(@NotNull Module module);

  public ProcessOutput execScript(@NotNull Module module,
                                   @Nullable String workingDirectory,
                                   @NotNull String command,
                                   @NotNull String... parameters) throws ExecutionException {
    final GeneralCommandLine commandLine = new GeneralCommandLine(command);
    // Parameters are added only when any are passed; the bare command runs otherwise.
    if (parameters.length > 0) {
      commandLine.addParameters(parameters);
    }
    // The working directory is passed through as given, without a null check here.
    commandLine.withWorkDirectory(workingDirectory);
    OSProcessHandler processHandler = new OSProcessHandler(commandLine);
    ProcessOutput processOutput = new ProcessOutput();
    // The capturing listener is attached before startNotify so that output produced as soon as the
    // process starts is recorded.
    processHandler.addProcessListener(new CapturingProcessAdapter(processOutput));
    processHandler.startNotify();
    // The timeout is read from the registry on every call, so a registry change applies to the
    // next script run.
    int timeout = Registry.intValue("command.line.execution.timeout");
    // Same-thread mode blocks the caller until the process ends or the timeout passes; the
    // listener fills processOutput meanwhile.
    ExecutionHelper.executeExternalProcess(module.getProject(), processHandler, new ExecutionModes.SameThreadMode(timeout), commandLine);
    return processOutput;
  }

  public abstract boolean isGemInstalled(@NotNull String gemNameOrUrl, @NotNull Module module);

  @NotNull
  public Configurable createCompassConfigurable(@NotNull Module module, boolean isNewModuleWizard) {
    // The Compass extension instance is looked up on the extension point by its class and passed
    // to the configurable.
    return new CompassConfigurable(module,
                                   SassExtension.EXTENSION_POINT_NAME.findExtension(CompassSassExtension.class),
                                   isNewModuleWizard);
  }
}
