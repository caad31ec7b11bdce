/*
 * Decides per file whether TypeScript annotator checks should defer to a language service, caching
 * the answer on the original PsiFile. The answer is false unless settings exist, a valid virtual
 * file has a matching service, the project has the service enabled, the service can be used, and,
 * unless the setting allows configless projects, the project has configs. Once deferring, local
 * type checking does nothing, errors are skipped, and type problem places are moved onto nearby
 * syntax.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.service.JSLanguageServiceBase;
import com.intellij.lang.javascript.validation.JSEmptyTypeChecker;
import com.intellij.lang.javascript.validation.JSProblemReporter;
import com.intellij.lang.javascript.validation.JSTypeChecker;
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptLanguageServiceAnnotatorCheckerProvider extends TypeScriptAnnotatorCheckerProvider {
  /**
   * Key for the cached Boolean answer stored on each original PsiFile.
   */
  public static final Key<CachedValue<Boolean>> USE_SERVICE_INFO = Key.create("use.service.info");
  private final Project myProject;
  /**
   * When null, isAvailableImpl always answers false.
   */
  @Nullable
  private final TypeScriptCompilerSettings mySettings;
  private final TypeScriptCompilerSettingsTracker myTracker;
  private final TypeScriptConfigService myConfigService;

  public TypeScriptLanguageServiceAnnotatorCheckerProvider(@NotNull Project project,
                                                           @Nullable TypeScriptCompilerSettings settings,
                                                           @NotNull TypeScriptCompilerSettingsTracker tracker,
                                                           @NotNull TypeScriptConfigService configService) {
    myProject = project;
    mySettings = settings;
    myTracker = tracker;
    myConfigService = configService;
  }

  @Override
  protected boolean isAvailable(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile().getOriginalFile();
    // The answer is recomputed whenever the settings tracker, the file's config tracker or the
    // VirtualFileManager reports a change. Boolean.TRUE.equals treats a null result as false, and
    // the original file is used so a copy shares its original's answer.
    return Boolean.TRUE.equals(CachedValuesManager.getCachedValue(file, USE_SERVICE_INFO, () -> {
      return CachedValueProvider.Result.create(isAvailableImpl(file), myTracker, myConfigService.getConfigTracker(file.getVirtualFile()), VirtualFileManager
        .getInstance());
    }));
  }

  private boolean isAvailableImpl(@NotNull PsiElement context) {
    // Since && binds tighter, this is false when settings are null, or in unit test mode with
    // USE_SERVICE off.
    if (mySettings == null || ApplicationManager.getApplication().isUnitTestMode() && !TypeScriptLanguageServiceUtil.USE_SERVICE) {
      return false;
    }

    PsiFile file = context.getContainingFile();
    final VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null || !virtualFile.isValid()) {
      return false;
    }

    final JSLanguageServiceBase javaScriptLanguageService = getService(virtualFile);
    if (javaScriptLanguageService == null) {
      return false;
    }

    return checkServiceIsAvailable(myProject, javaScriptLanguageService, mySettings);
  }

  public static boolean checkServiceIsAvailable(@NotNull Project project, @Nullable JSLanguageServiceBase javaScriptLanguageService, @NotNull TypeScriptCompilerSettings settings) {
    if (!TypeScriptLanguageServiceUtil.isServiceEnabled(project)) {
      return false;
    }

    if (javaScriptLanguageService == null || !javaScriptLanguageService.checkCanUseService()) {
      return false;
    }

    // The service is initialized before the mode and config checks, so it gets initialized even
    // when the answer ends up false; in unit test mode the result is USE_SERVICE whatever the
    // configs.
    javaScriptLanguageService.initialize();
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return TypeScriptLanguageServiceUtil.USE_SERVICE;
    }

    // Without the configless option, the service is used only if the project has at least one
    // config.
    if (!settings.useServiceForProjectsWithoutConfig()) {
      if (!TypeScriptConfigService.Provider.hasConfigs(project)) {
        return false;
      }
    }

    return true;
  }

  @Nullable
  private JSLanguageServiceBase getService(VirtualFile virtualFile) {
    return TypeScriptCompilerService.getServiceForFile(myProject, virtualFile);
  }

  @NotNull
  @Override
  public JSTypeChecker getTypeChecker(@NotNull final JSProblemReporter<?> reporter) {
    // An empty checker is returned so no local type errors are produced here.
    return JSEmptyTypeChecker.getInstance();
  }

  @Nullable
  @Override
  protected PsiElement getAdjustedTypeCheckProblemPlace(final PsiElement expression) {
    // Maps an expression to where its problem is shown: under a return, the return statement; as a
    // variable's initializer, the variable's name identifier; in an assignment, its definition
    // expression. Any other case yields null.
    if (expression instanceof JSExpression) {
      final PsiElement parent = expression.getParent();

      if (parent instanceof JSReturnStatement) {
        return parent;
      }

      if (parent instanceof JSVariable) {
        return ((JSNamedElement)parent).getNameIdentifier();
      }

      if (parent instanceof JSAssignmentExpression) {
        return ((JSAssignmentExpression)parent).getDefinitionExpression();
      }
    }
    return null;
  }

  @Override
  public boolean skipErrors() {
    return true;
  }
}
