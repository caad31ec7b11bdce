/*
 * Builds Jest run configurations from an editor location and tells whether an existing Jest
 * configuration matches that location. Both setupConfigurationFromCompatibleContext and
 * isConfigurationFromCompatibleContext go through createTestElementRunInfo. It maps the PSI
 * element to one of several scopes: a describe suite, a single test, a whole Jasmine-style test
 * file, or all tests for a Jest config file or the top-level "jest" property of package.json. The
 * result is a TestElementInfo, which pairs settings derived from a template with the element that
 * anchors the configuration, and whose constructor fills in a blank working directory.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.javascript.jest.scope.JestScopeKind;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.javascript.testing.JsTestRunConfigurationProducer;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JestRunConfigurationProducer extends JsTestRunConfigurationProducer<JestRunConfiguration> {

  public JestRunConfigurationProducer() {
    super(JestUtil.PKG_DESCRIPTOR.getPackageNames());
  }

  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    return JestConfigurationType.getInstance();
  }

  /**
   * Returns true without the package check when the context was opened from an existing Jest
   * configuration of this type; otherwise the base producer decides from the element alone.
   */
  private boolean isTestRunnerPackageAvailableFor(@NotNull PsiElement element, @NotNull ConfigurationContext context) {
    if (context.getOriginalConfiguration(JestConfigurationType.getInstance()) instanceof JestRunConfiguration) {
      return true;
    }
    return super.isTestRunnerPackageAvailableFor(element);
  }

  @Override
  protected boolean setupConfigurationFromCompatibleContext(@NotNull JestRunConfiguration configuration,
                                                            @NotNull ConfigurationContext context,
                                                            @NotNull Ref<PsiElement> sourceElement) {
    PsiElement element = context.getPsiLocation();
    if (element != null && isTestRunnerPackageAvailableFor(element, context)) {
      // The configuration's current settings are the template; createTestElementRunInfo copies
      // them via toBuilder, so fields it does not set carry over unchanged.
      @NotNull JestRunSettings templateRunSettings = configuration.getRunSettings();
      TestElementInfo elementRunInfo = createTestElementRunInfo(element, templateRunSettings);
      if (elementRunInfo == null) {
        return false;
      }
      JestRunSettings runSettings = elementRunInfo.getRunSettings();
      configuration.setRunSettings(runSettings);
      // The anchor is the suite or test element, the test file, the Jest config file or the "jest"
      // JSON property, depending on which scope was chosen.
      sourceElement.set(elementRunInfo.getEnclosingTestElement());
      configuration.setGeneratedName();
      return true;
    }
    return false;
  }

  /**
   * Returns null for files and directories so they fall back to whole-file scope, and for elements
   * outside a JS file or without a text range; otherwise the cached Jasmine-style structure of the
   * file gives the suite/test path covering the element's range.
   */
  private static @Nullable JsTestElementPath createSuiteOrTestData(@NotNull PsiElement element) {
    if (element instanceof PsiFileSystemItem) {
      return null;
    }

    JSFile jsFile = ObjectUtils.tryCast(element.getContainingFile(), JSFile.class);
    TextRange textRange = element.getTextRange();
    if (jsFile == null || textRange == null) {
      return null;
    }

    JasmineFileStructure jasmineStructure =
      JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(jsFile);
    return jasmineStructure.findTestElementPath(textRange);
  }

  @Override
  protected boolean isConfigurationFromCompatibleContext(@NotNull JestRunConfiguration configuration,
                                                         @NotNull ConfigurationContext context) {
    PsiElement element = context.getPsiLocation();
    if (element == null) {
      return false;
    }

    // The configuration's own settings serve as the template, so fields copied unchanged match
    // trivially and only the derived scope, paths and names decide the result.
    TestElementInfo elementRunInfo = createTestElementRunInfo(element, configuration.getRunSettings());
    if (elementRunInfo == null) {
      return false;
    }

    JestRunSettings thisRunSettings = elementRunInfo.getRunSettings();
    JestRunSettings thatRunSettings = configuration.getRunSettings();

    // Config paths must match first; a Jest config file sets this path to itself, so
    // configurations for different config files never match.
    if (!thisRunSettings.getConfigFileSystemDependentPath().equals(thatRunSettings.getConfigFileSystemDependentPath())) {
      return false;
    }

    if (thisRunSettings.getScopeKind() != thatRunSettings.getScopeKind()) {
      return false;
    }

    JestScopeKind scopeKind = thisRunSettings.getScopeKind();

    // For ALL scope the equal config path is enough.
    if (scopeKind == JestScopeKind.ALL) {
      return true;
    }
    else if (scopeKind == JestScopeKind.TEST_FILE) {
      return thisRunSettings.getTestFileSystemDependentPath().equals(thatRunSettings.getTestFileSystemDependentPath());
    }
    else if (scopeKind == JestScopeKind.SUITE || scopeKind == JestScopeKind.TEST) {
      return thisRunSettings.getTestFileSystemDependentPath().equals(thatRunSettings.getTestFileSystemDependentPath()) &&
             thisRunSettings.getTestNames().equals(thatRunSettings.getTestNames());
    }

    // Any other scope kind never matches.
    return false;
  }

  /**
   * Returns null when the element has no virtual file; when no enclosing suite or test is found,
   * the whole-file or config-file rules in createFileInfo apply instead.
   */
  private static @Nullable TestElementInfo createTestElementRunInfo(@NotNull PsiElement element,
                                                                    @NotNull JestRunSettings templateRunSettings) {
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(element);
    if (virtualFile == null) {
      return null;
    }

    JsTestElementPath testElementPath = createSuiteOrTestData(element);
    if (testElementPath == null) {
      // no enclosing suite or test: fall back to the whole test file or a Jest config
      return createFileInfo(element, virtualFile, templateRunSettings);
    }

    // Example: a caret inside it('adds') within describe('math') in sum.test.js gives scope TEST,
    // test file sum.test.js and names ["math", "adds"]; on describe('math') itself testName is
    // null, giving SUITE with ["math"].
    JestRunSettings.Builder builder = templateRunSettings.toBuilder();
    builder.setTestFilePath(virtualFile.getPath());
    String testName = testElementPath.getTestName();
    if (testName == null) {
      // describe()
      builder.setScopeKind(JestScopeKind.SUITE);
      builder.setTestNames(testElementPath.getSuiteNames());
    }
    else {
      // it()/test()
      builder.setScopeKind(JestScopeKind.TEST);
      // Copies the suite names into a new list so that adding the test name leaves the path's own
      // list untouched.
      List<String> names = ContainerUtil.newArrayList(testElementPath.getSuiteNames());
      names.add(testName);
      builder.setTestNames(names);
    }

    return new TestElementInfo(builder.build(), testElementPath.getTestElement());
  }

  /**
   * Only JS files typed JASMINE get TEST_FILE scope, anchored on the file. A JSON file named as a
   * Jest config gets ALL scope with its own path as config path. A package.json gets ALL only when
   * the element lies inside its top-level "jest" property, and the config path is left as in the
   * template. Everything else yields null, so no configuration is produced.
   */
  private static @Nullable TestElementInfo createFileInfo(@NotNull PsiElement element, @NotNull VirtualFile virtualFile,
                                                          @NotNull JestRunSettings templateRunSettings) {
    JSFile psiFile = ObjectUtils.tryCast(element.getContainingFile(), JSFile.class);
    JSTestFileType testFileType = psiFile == null ? null : psiFile.getTestFileType();
    if (psiFile != null && testFileType == JSTestFileType.JASMINE) {
      JestRunSettings.Builder builder = templateRunSettings.toBuilder();
      builder.setScopeKind(JestScopeKind.TEST_FILE);
      builder.setTestFilePath(virtualFile.getPath());
      return new TestElementInfo(builder.build(), psiFile);
    }
    else {
      JsonFile jsonFile = ObjectUtils.tryCast(element.getContainingFile(), JsonFile.class);
      if (jsonFile != null) {
        if (JestUtil.isJestConfigFile(jsonFile.getName())) {
          JestRunSettings.Builder builder = templateRunSettings.toBuilder();
          builder.setConfigFilePath(virtualFile.getPath());
          builder.setScopeKind(JestScopeKind.ALL);
          return new TestElementInfo(builder.build(), jsonFile);
        }
        else if (PackageJsonUtil.isPackageJsonFile(jsonFile)) {
          JsonProperty jestProp = PackageJsonUtil.findContainingTopLevelProperty(element);
          if (jestProp != null && "jest".equals(jestProp.getName())) {
            return new TestElementInfo(templateRunSettings.toBuilder().setScopeKind(JestScopeKind.ALL).build(), jestProp);
          }
        }
      }
      return null;
    }
  }

  /**
   * Uses the directory of the nearest package.json or jest.config.js found up to the content root,
   * else the context file's own directory, else "". Example: /p/src/a.test.js with /p/package.json
   * gives "/p".
   */
  private static @NotNull String guessWorkingDir(@NotNull Project project, @NotNull VirtualFile contextFile) {
    VirtualFile configFile = JSProjectUtil.findFileUpToContentRoot(project, contextFile, "package.json", "jest.config.js");
    VirtualFile workingDir = configFile != null ? configFile.getParent() : null;
    if (workingDir == null) {
      workingDir = contextFile.getParent();
    }

    return workingDir != null ? workingDir.getPath() : "";
  }

  private static class TestElementInfo {

    private final JestRunSettings myRunSettings;
    private final PsiElement myEnclosingTestElement;

    TestElementInfo(@NotNull JestRunSettings runSettings, @NotNull PsiElement enclosingTestElement) {
      // A blank or whitespace-only working directory is replaced by a guessed one, while a
      // non-blank template value is kept; requireNonNull throws if the anchor has no virtual file.
      if (runSettings.getWorkingDirSystemDependentPath().trim().isEmpty()) {
        VirtualFile file = Objects.requireNonNull(PsiUtilCore.getVirtualFile(enclosingTestElement));
        String workingDir = guessWorkingDir(enclosingTestElement.getProject(), file);
        runSettings = runSettings.toBuilder().setWorkingDir(workingDir).build();
      }
      myRunSettings = runSettings;
      myEnclosingTestElement = enclosingTestElement;
    }

    public @NotNull JestRunSettings getRunSettings() {
      return myRunSettings;
    }

    public @NotNull PsiElement getEnclosingTestElement() {
      return myEnclosingTestElement;
    }
  }
}
