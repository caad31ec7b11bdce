package com.jetbrains.python.gherkin.api;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.jetbrains.python.gherkin.PyBDDFramework;
import com.jetbrains.python.gherkin.PyStepDefinition;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageUtil;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;

/**
 * Contains everything you may need to work with Gherkin (except steps and files)
 */
public class PyGherkinApi {
    @NotNull
    private final List<PyBDDFramework> myFrameworks;
    @NotNull
    private final Module myModule;


    /**
     * Tries to return Gherkin API (requires module and so on). Returns null if all requrements are not present.
     */
    @Nullable
    public static PyGherkinApi getPyGherkinApi(@NotNull final PsiElement element) {
        // An element outside any module gives no API.
        final Module module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module == null) {
            return null;
        }
        return new PyGherkinApi(module);
    }

    /**
     * Create {@link PyGherkinApi} for specific module. Better use {@link #getPyGherkinApi(com.intellij.psi.PsiElement)}
     */
    public PyGherkinApi(@NotNull final Module module) {
        myFrameworks = new ArrayList<PyBDDFramework>();
        myModule = module;
        for (final CucumberJvmExtensionPoint jvmExtensionPoint : CucumberJvmExtensionPoint.EP_NAME.getExtensions()) {
            if (jvmExtensionPoint instanceof PyBDDFramework) {
                myFrameworks.add((PyBDDFramework)jvmExtensionPoint);
            }
        }
        // This only fires when assertions are enabled. Otherwise an empty list gets through, and
        // every lookup yields null, false or an empty collection.
        assert (!myFrameworks.isEmpty()) : "No frameworks installed: idea misconfigured?";
    }


    /**
     * @return all BDD frameworks found
     */
    @NotNull
    public List<PyBDDFramework> getAllFrameworks() {
        // A read-only view, so callers cannot add or remove frameworks.
        return Collections.unmodifiableList(myFrameworks);
    }


    /**
     * Check if this framework is installed in current module
     *
     * @param framework framework to check
     * @return true if this framework installed
     */
    public boolean isInstalledFramework(@NotNull final PyBDDFramework framework) {
        final Sdk sdk = PythonSdkType.findPythonSdk(myModule);
        if (sdk == null) {
            return false;
        }
        // With no SDK or no known package list, a framework counts as not installed, which can
        // make getPreferedFramework return null.
        @Nullable final List<PyPackage> packages = PyPackageManager.getInstance(sdk).getPackages();
        if (packages == null) {
            return false;
        }
        // The framework name must equal the package name.
        return PyPackageUtil.findPackage(packages, framework.getFrameworkName()) != null;
    }

    /**
     * Finds framework by name
     *
     * @param frameworkName name or framework
     * @return null if framework does not exist
     */
    @Nullable
    public PyBDDFramework findFrameworkByName(@NotNull final String frameworkName) {
        for (final PyBDDFramework framework : myFrameworks) {
            if (framework.getFrameworkName().equals(frameworkName)) {
                return framework;
            }
        }
        return null;
    }


    @Nullable
    private PyBDDFramework getFrameworkFromConfig() {
        // A stored name may match no registered framework. findFrameworkByName then returns null,
        // and the caller falls back to detection.
        String frameworkName = PyBDDFrameworkConfig.getInstance(myModule).getPreferedFrameworkName();
        if (frameworkName == null) {
            return null;
        }
        return findFrameworkByName(frameworkName);
    }

    /**
     * Returns installed framework which the most suitable for this module
     *
     * @return framework or null if can't decide (no one or more than one used )
     */
    @Nullable
    public PyBDDFramework getPreferedFramework() {
        // First, let's check if framework has been overriden by user
        PyBDDFramework frameworkFromConfig = getFrameworkFromConfig();
        // The user's choice wins even when that framework is not installed in the SDK. After that,
        // a single registered framework is returned without any install check. Only then do
        // installed packages decide.
        if (frameworkFromConfig != null) {
            return frameworkFromConfig;
        }
        if (myFrameworks.size() == 1) {
            // Only one framework registered
            return myFrameworks.get(0);
        }
        // Collect frameworks which installed
        final Collection<PyBDDFramework> installedFrameworks = new HashSet<PyBDDFramework>();
        // A set counts equal frameworks once, so a framework repeated in the list does not hide a
        // single install.
        for (final PyBDDFramework framework : myFrameworks) {
            if (isInstalledFramework(framework)) {
                installedFrameworks.add(framework);
            }
        }
        // If only one installed -- return it
        if (installedFrameworks.size() == 1) {

            return installedFrameworks.iterator().next();
        }
        // Reached when no framework is installed or when two or more are, because there is no way
        // to choose.
        return null;
    }

    /**
     * Set prefered framework for module.
     *
     * @param frameworksToOnlyEnable framework to prefer, or null to clear the preference
     */
    public void setPreferedFramework(@Nullable final PyBDDFramework frameworksToOnlyEnable) {
        final PyBDDFrameworkConfig config = PyBDDFrameworkConfig.getInstance(myModule);
        if (frameworksToOnlyEnable == null) {
            config.setPreferedFrameworkName(null);
        }
        else {
            config.setPreferedFrameworkName(frameworksToOnlyEnable.getFrameworkName());
        }
    }

    /**
     * Find framework by class.
     */
    @Nullable
    public <F extends PyBDDFramework> F findFrameworkByClass(@NotNull final Class<F> clazz) {
        for (final PyBDDFramework framework : getAllFrameworks()) {
            if (framework.getClass().isAssignableFrom(clazz)) {
                return (F)framework;
            }
        }
        return null;
    }

    /**
     * Whether step definition is correct or not.
     *
     * @param possibleStepDefinition step def to check
     * @param ensureRegexpCouldBeUsed passed to each framework's step definition check
     * @param context                 type evaluation context
     * @return true if any framework treats the decorator as a step definition
     */
    public boolean isStepDefinition(@NotNull final PyDecorator possibleStepDefinition, boolean ensureRegexpCouldBeUsed, @NotNull
                                    final TypeEvalContext context) {
        // Returns on the first framework that accepts the decorator, checked in extension
        // registration order.
        for (final PyBDDFramework framework : getAllFrameworks()) {
            if (framework.isStepDefinition(possibleStepDefinition, ensureRegexpCouldBeUsed, context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Find all frameworks that have step definitions in module
     *
     * @param context type evaluation context
     * @return frameworks that have step definitions
     */
    @NotNull
    public Collection<PyBDDFramework> whichFrameworksHaveStepDefinitions(@NotNull final TypeEvalContext context) {
        final Collection<PyBDDFramework> frameworkSet = new HashSet<PyBDDFramework>();
        for (PyBDDFramework framework : getAllFrameworks()) {
            // Searches this module and the modules that depend on it. One decorator found is
            // enough to include a framework.
            if (!framework.findStepDefDecorators(myModule.getProject(), GlobalSearchScope.moduleWithDependentsScope(myModule), context)
                .isEmpty()) {
                frameworkSet.add(framework);
            }
        }
        return frameworkSet;
    }

    /**
     * Reverse engineering method: returns step def (with right type) by decorator (from any framework)
     */
    @Nullable
    public PyStepDefinition getDefinitionByDecorator(@NotNull final PyDecorator decorator, @NotNull final TypeEvalContext context) {
        for (PyBDDFramework framework : myFrameworks) {
            // Regexp usability is not required here. The first framework in list order that
            // accepts the decorator builds the definition, so when several accept, that one
            // decides the definition's type.
            if (framework.isStepDefinition(decorator, false, context)) {
                return framework.createStepDefinition(decorator, context);
            }
        }
        return null;
    }
}
