/*
 * Connects a Python BDD framework to the Cucumber plugin by recognising step definition files,
 * finding step decorators through the stub index, turning them into step definitions and writing
 * new ones. A Python file counts only if it imports the framework's Python package, and a
 * decorator counts only if its name is in the configured set. Step loading, container lookup and
 * the per-file checks all go through findStepDefDecorators, each with its own search scope. A
 * preferred framework stored per module through PyGherkinApi hides this framework's steps when
 * another one is preferred. participateInStepDefinitionCreation may set that preference when
 * exactly one framework has steps.
 */
package com.jetbrains.python.gherkin;

import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.gherkin.api.PyGherkinApi;
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.stubs.PyDecoratorStubIndex;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.BDDFrameworkType;
import org.jetbrains.plugins.cucumber.OptionalStepDefinitionExtensionPoint;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractCucumberExtension;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

public abstract class PyCucumberJvmExtensionPoint extends AbstractCucumberExtension implements PyBDDFramework, OptionalStepDefinitionExtensionPoint {
  /**
   * Supplies the setuptools name, which is also the framework name, and the Python package name
   * that a file must import to qualify.
   */
  private final @NotNull PyBDDPackageInfo myPackageInfo;
  /**
   * Filled once in the constructor from a HashSet, so each name appears once and is looked up in
   * the stub index only once per search. The order follows the set's iteration.
   */
  private final @NotNull List<@NonNls String> myStepDecoratorNames = new ArrayList<>();
  /**
   * Name/value pairs handed to PyBDDCreationTools when a step definition is written, and exposed
   * through getStepDefinitionRequiredParams.
   */
  private final @NotNull Pair<@NonNls String, @NonNls String> @NotNull [] myStepDefinitionParams;

  protected PyCucumberJvmExtensionPoint(final @NotNull PyBDDPackageInfo packageInfo,
                                        final @NotNull Iterable<@NonNls String> stepDecoratorNames,
                                        final Pair<@NonNls String, @NonNls String> @NotNull ... stepDefinitionParams) {
    myPackageInfo = packageInfo;
    // Duplicates are dropped here: the input "a", "b", "a" leaves two names in the list.
    myStepDecoratorNames.addAll(Sets.newHashSet(stepDecoratorNames));
    // Copying the varargs array keeps later changes to the caller's array from reaching this
    // instance.
    myStepDefinitionParams = stepDefinitionParams.clone();
  }

  @Override
  public final boolean isStepLikeFile(final @NotNull PsiElement child, final @NotNull PsiElement parent) {
    // Any element that is not a Python file is never a step file.
    final PyFile psiFile = PyUtil.as(child, PyFile.class);
    if (psiFile == null) {
      return false;
    }
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(child.getProject());
    // Unlike isWritableStepLikeFile, this needs at least one matching decorator in the file, not
    // just the import.
    return isFrameworkStepDefinition(psiFile, context);
  }

  @Override
  public final boolean isWritableStepLikeFile(final @NotNull PsiElement child, final @NotNull PsiElement parent) {
    final PyFile psiFile = PyUtil.as(child, PyFile.class);
    if (psiFile == null) {
      return false;
    }

    final Project project = child.getProject();
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(project);
    // Only the package import is required, so a file that imports the framework but has no steps
    // yet can still receive new step definitions.
    return isFileMayBeStepDefinition(psiFile, context);
  }

  @Override
  public boolean isFrameworkStepDefinition(final @NotNull PyFile file, final @NotNull TypeEvalContext evalContext) {
    final Project project = file.getProject();
    // The scope is this one file, so a single matching decorator is enough.
    return !findStepDefDecorators(project, GlobalSearchScope.fileScope(file), evalContext).isEmpty();
  }

  @Override
  public final @NotNull StepDefinitionCreator getStepDefinitionCreator() {
    return new PyBDDStepDefinitionCreator(this);
  }


  @Override
  public final @NotNull Collection<@NonNls String> getGlues(final @NotNull GherkinFile file, final Set<@NonNls String> gluesFromOtherFiles) {
    // No glue paths are used for Python frameworks, so the result is empty whatever the inputs
    // are.
    return Collections.emptyList();
  }

  /**
   * Loads steps for the given feature file (cached) or for the module.
   *
   * @param featureFile feature to look steps for.
   * @param module      required to lookup for step definitions (@Given etc)
   * @return list of steps or empty list if nothing found or this framework is not the preferred one.
   */
  @Override
  public final List<AbstractStepDefinition> loadStepsFor(final @Nullable PsiFile featureFile, @NotNull final Module module) {

    // When a different framework is preferred for the module, this one contributes no steps at
    // all.
    if (isExplicitlyNotRecommended(module)) return Collections.emptyList();
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(module.getProject());
    @NotNull final List<AbstractStepDefinition> result;
    if (featureFile == null) {
      result = loadStepsForInternal(module, this, context);
    } else {
      // The result is cached on the feature file, keyed by this extension point, so each framework
      // gets its own entry. param is this same object.
      result = PyUtil.getParameterizedCachedValue(featureFile, this, (param) ->
        loadStepsForInternal(module, param, context));
    }
    return result;
  }


  /**
   * Static, so the caching lambda reaches the framework only through param, which is the cache
   * key.
   */
  private static @NotNull List<AbstractStepDefinition> loadStepsForInternal(final @NotNull Module module,
                                                                            final @NotNull PyCucumberJvmExtensionPoint param,
                                                                            final @NotNull TypeEvalContext context) {
    final List<AbstractStepDefinition> result = new ArrayList<>();


    // The module with its dependencies and libraries, plus the modules depending on it
    final GlobalSearchScope searchScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)
      .uniteWith(GlobalSearchScope.moduleWithDependentsScope(module));

    // Produces one step definition per decorator found, through the overridable
    // createStepDefinition.
    for (final PyDecorator stepDefDecorator : param.findStepDefDecorators(module.getProject(), searchScope, context)) {
      result.add(param.createStepDefinition(stepDefDecorator, context));
    }

    return result;
  }


  @Override
  public @NotNull PyStepDefinition createStepDefinition(final @NotNull PyDecorator decorator, final @NotNull TypeEvalContext context) {
    return new PyStepDefinition(decorator, context);
  }

  @Override
  public final Collection<? extends PsiFile> getStepDefinitionContainers(final @NotNull GherkinFile containingFile) {
    // A feature file outside any module has no containers.
    final Module module = ModuleUtilCore.findModuleForPsiElement(containingFile);
    if (module == null) {
      return Collections.emptyList();
    }
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(module.getProject());
    // A set, so a file that holds several step decorators is listed once.
    final Collection<PsiFile> files = new HashSet<>();

    // This scope covers the module and its dependents only, which is narrower than the one used by
    // loadStepsForInternal: it leaves out dependencies and libraries.
    for (final PyDecorator decorator : findStepDefDecorators(containingFile.getProject(),
                                                             GlobalSearchScope.moduleWithDependentsScope(module),
                                                             context)) {
      files.add(decorator.getContainingFile());
    }
    return files;
  }

  @Override
  public @NotNull String getFrameworkName() {
    return myPackageInfo.getSetupToolsName();
  }

  @Override
  public boolean isStepDefinition(final @NotNull PyDecorator possibleStepDefinition,
                                  final boolean ensureRegexpCouldBeUsed,
                                  final @NotNull TypeEvalContext context) {

    final PyFile psiFile = PyUtil.as(possibleStepDefinition.getContainingFile(), PyFile.class);
    // The import check comes before the name check. Without the package import, even a correctly
    // named decorator is rejected.
    if ((psiFile == null) || (!isFileMayBeStepDefinition(psiFile, context))) {
      return false;
    }


    final QualifiedName qualifiedName = possibleStepDefinition.getQualifiedName();
    if (qualifiedName == null) {
      return false;
    }
    // Exact text match of the decorator's qualified name against the configured names. A name that
    // is a prefix or suffix of a configured one does not match.
    return myStepDecoratorNames.contains(qualifiedName.toString());
  }

  @Override
  public @NotNull Collection<PyDecorator> findStepDefDecorators(final @NotNull Project project,
                                                                final @NotNull GlobalSearchScope searchScope,
                                                                final @NotNull TypeEvalContext context) {
    final Collection<PyDecorator> decorators = new ArrayList<>();

    for (final String name : myStepDecoratorNames) {
      // The stub index is keyed by decorator name, so each configured name needs its own lookup. A
      // decorator whose name appears under several keys could be added more than once.
      Collection<PyDecorator> namedDecorators = StubIndex.getElements(PyDecoratorStubIndex.KEY, name, project, searchScope, PyDecorator.class);
      for (final PyDecorator decorator : namedDecorators) {
        final PyFile psiFile = PyUtil.as(decorator.getContainingFile(), PyFile.class);
        // Skips decorators in files that lack the framework import, for example a same-named
        // decorator from an unrelated library.
        if ((psiFile == null) || (!isFileMayBeStepDefinition(psiFile, context))) {
          continue;
        }
        decorators.add(decorator);
      }
    }
    return decorators;
  }

  @Override
  public boolean isFileMayBeStepDefinition(final @NotNull PyFile psiFile, final @NotNull TypeEvalContext context) {
    // Subclasses can widen or narrow this file test by overriding it. findStepDefDecorators and
    // isStepDefinition both go through it.
    return isFileContainsAppropriateImports(psiFile, context);
  }

  @Override
  public @NotNull BDDFrameworkType getStepFileType() {
    return new BDDFrameworkType(PythonFileType.INSTANCE, getFrameworkName());
  }

  @Override
  public boolean participateInStepDefinitionCreation(final @NotNull PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) {
      return false;
    }
    final PyGherkinApi api = new PyGherkinApi(module);
    // A preference that is already stored is never replaced here. The automatic choice is tried
    // only while none is set.
    if (api.getPreferedFramework() == null) {
      final TypeEvalContext context = TypeEvalContext.deepCodeInsight(element.getProject());
      tryToSetPreferedFramework(api, context);
    }
    // Returns true when no framework is preferred or when this one is.
    return !isExplicitlyNotRecommended(module);
  }

  @Override
  public boolean isExplicitlyNotRecommended(final @NotNull Module module) {
    final PyBDDFramework recFramework = new PyGherkinApi(module).getPreferedFramework();
    // A missing preference does not rule any framework out.
    return ((recFramework != null) && (!this.equals(recFramework)));
  }

  private boolean isFileContainsAppropriateImports(final @NotNull PyFile pyFile, final @NotNull TypeEvalContext context) {
    final QualifiedName packageQName = QualifiedName.fromComponents(myPackageInfo.getPythonPackageName());
    // From-imports are checked first and need no resolving. The source must equal the package name
    // exactly, so importing from a submodule of the package does not count.
    for (final PyFromImportStatement importStatement : pyFile.getFromImports()) {
      if (packageQName.equals(importStatement.getImportSourceQName())) {
        return true;
      }
    }

    // A plain import has to be resolved, which needs the AST. When the context forbids switching
    // to it, the file is treated as not qualifying.
    if (!context.maySwitchToAST(pyFile)) {
      return false;
    }

    for (final PyImportElement importStatement : pyFile.getImportTargets()) {
      if (packageQName.equals(importStatement.getImportedQName())) {
        final @Nullable PyReferenceExpression importRefEx = importStatement.getImportReferenceExpression();
        // A plain import of the package counts only if it resolves, so an import of a package that
        // is not installed does not qualify the file.
        if ((importRefEx != null) && (importRefEx.getReference().resolve() != null)) {
          return true;
        }
      }
    }
    return false;
  }


  @Override
  public void createStepDefinition(final @NotNull GherkinStep forStep, final @NotNull PsiFile file) {
    // The subclass chooses the decorator for the step's keyword, and getBDDMatcherByFile chooses
    // the matcher style.
    PyBDDCreationTools.addStepDefinition(file, getDecoratorName(forStep), forStep, getBDDMatcherByFile(file), myStepDefinitionParams);
  }

  protected @Nullable PyBDDMatcher getBDDMatcherByFile(final @NotNull PsiFile file) {
    // The regular-expression matcher is the default for every file. Subclasses may choose by file
    // or return null.
    return PyBDDMatcher.RE;
  }

  @Override
  public @NotNull List<Pair<@NonNls String, @NonNls String>> getStepDefinitionRequiredParams() {
    // Arrays.asList gives a fixed-size list view backed by the stored array, not a copy.
    return Arrays.asList(myStepDefinitionParams);
  }

  /**
   * This method returns name for step decorator for current BDD framework
   */
  protected abstract @NotNull String getDecoratorName(@NotNull GherkinStep forStep);


  /**
   * If no prefered framework is set, set it in case of only one framework has steps here
   */
  private static void tryToSetPreferedFramework(final @NotNull PyGherkinApi api, final @NotNull TypeEvalContext context) {
    final Collection<PyBDDFramework> frameworks = api.whichFrameworksHaveStepDefinitions(context);
    // With zero frameworks, or two or more, no preference is stored, so the next call tries again.
    if (frameworks.size() == 1) {
      api.setPreferedFramework(frameworks.iterator().next());
    }
  }
}
