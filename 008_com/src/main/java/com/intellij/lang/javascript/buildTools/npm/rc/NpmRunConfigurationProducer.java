/*
 * Creates an npm run configuration from a location inside the scripts object of a package.json,
 * and recognizes existing configurations that match such a location. Both paths go through
 * createRunSettingsFromContext. It walks from the context element up to the enclosing script
 * property, then copies the template settings and sets that file, RUN_SCRIPT and the single script
 * name.
 */
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NpmRunConfigurationProducer extends LazyRunConfigurationProducer<NpmRunConfiguration> {
  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    // Uses the first factory registered for NpmConfigurationType.
    return ConfigurationTypeUtil.findConfigurationType(NpmConfigurationType.class).getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(NpmRunConfiguration configuration,
                                                  ConfigurationContext context,
                                                  Ref<PsiElement> sourceElement) {
    NpmRunSettings runSettings = createRunSettingsFromContext(
      configuration.getRunSettings(),
      context,
      sourceElement
    );
    if (runSettings == null) {
      return false;
    }
    // Besides storing the settings, this also gives the configuration a generated name.
    setupConfigurationFromSettings(configuration, runSettings);
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(NpmRunConfiguration configuration, ConfigurationContext context) {
    // No source element is requested because only matching is needed. The configuration's own
    // settings serve as the template, so fields other than path, command and script come from it.
    NpmRunSettings thisRunSettings = createRunSettingsFromContext(configuration.getRunSettings(), context, null);
    if (thisRunSettings == null) {
      return false;
    }
    return NpmScriptsService.getInstance().isConfigurationMatched(configuration, thisRunSettings);
  }

  public static void setupConfigurationFromSettings(@NotNull final NpmRunConfiguration configuration,
                                                    @NotNull NpmRunSettings runSettings) {
    configuration.setRunSettings(runSettings);
    configuration.setGeneratedName();
  }

  @Nullable
  private static NpmRunSettings createRunSettingsFromContext(@NotNull NpmRunSettings templateRunSettings,
                                                             @NotNull ConfigurationContext context,
                                                             @Nullable Ref<PsiElement> sourceElement) {
    PsiElement element = getElement(context);
    // Returns null, meaning not applicable, when the context has no location or its element is no
    // longer valid.
    if (element == null || !element.isValid()) {
      return null;
    }
    JsonFile psiPackageJson = PackageJsonUtil.getContainingPackageJsonFile(element);
    if (psiPackageJson == null) {
      return null;
    }
    VirtualFile virtualPackageJson = psiPackageJson.getVirtualFile();
    // A PSI file with no backing virtual file has no path to store.
    if (virtualPackageJson == null) {
      return null;
    }
    JsonProperty scriptProperty = findContainingScriptProperty(element);
    if (scriptProperty == null) {
      return null;
    }

    NpmRunSettings.Builder builder = templateRunSettings.toBuilder();

    // A VirtualFile path uses system-independent separators, which is the form the editor converts
    // for display.
    builder.setPackageJsonPath(virtualPackageJson.getPath());
    builder.setCommand(NpmCommand.RUN_SCRIPT);
    builder.setScriptNames(Collections.singletonList(scriptProperty.getName()));

    // When a reference is supplied, it receives the script property the configuration was built
    // from.
    if (sourceElement != null) {
      sourceElement.set(scriptProperty);
    }

    return builder.build();
  }

  @Nullable
  private static PsiElement getElement(@NotNull ConfigurationContext context) {
    Location location = context.getLocation();
    return location != null ? location.getPsiElement() : null;
  }

  @Nullable
  private static JsonProperty findContainingScriptProperty(@NotNull PsiElement element) {
    JsonProperty scriptProperty = PackageJsonUtil.findContainingProperty(element);
    // Returns the nearest property only if its top-level ancestor is scripts and it is not that
    // scripts property itself. For example, with the caret inside "build": "tsc" under scripts,
    // the nearest property is build and its top-level property is scripts, so build is returned.
    // With the caret on the scripts key itself, both lookups give the same property, so null is
    // returned.
    JsonProperty scriptsProperty = PackageJsonUtil.findContainingTopLevelProperty(scriptProperty);
    if (scriptsProperty == null || !"scripts".equals(scriptsProperty.getName()) || scriptProperty == scriptsProperty) {
      return null;
    }
    return scriptProperty;
  }
}
