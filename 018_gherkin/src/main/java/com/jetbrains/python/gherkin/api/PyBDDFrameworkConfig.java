/*
 * Keeps one module's preferred Gherkin framework name and has the platform persist it through the
 * PersistentStateComponent contract. getState hands this object itself to the serializer, and
 * loadState copies saved values onto the live instance. getInstance fetches the component as a
 * module service, so each module keeps its own name.
 */
package com.jetbrains.python.gherkin.api;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Config for selected Gherkin framework (if there is more than one)
 */

@State(name = "PyBDDFrameworkConfig")
public class PyBDDFrameworkConfig implements PersistentStateComponent<PyBDDFrameworkConfig> {

    /**
     * Null means no preference has been set.
     */
    @Nullable
    private String myPreferedFrameworkName;

    public void setPreferedFrameworkName(@Nullable final String preferedFrameworkName) {
        myPreferedFrameworkName = preferedFrameworkName;
    }

    @Nullable
    public String getPreferedFrameworkName() {
        return myPreferedFrameworkName;
    }

    @NotNull
    static PyBDDFrameworkConfig getInstance(@NotNull final Module module) {
        return ModuleServiceManager.getService(module, PyBDDFrameworkConfig.class);
    }


    @Nullable
    @Override
    public PyBDDFrameworkConfig getState() {
        // Returning this means the component's own fields are what get saved.
        return this;
    }

    @Override
    public void loadState(@NotNull final PyBDDFrameworkConfig state) {
        // Copies the loaded bean's properties into this instance, so references that callers
        // already hold stay current.
        XmlSerializerUtil.copyBean(state, this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof PyBDDFrameworkConfig)) return false;

        final PyBDDFrameworkConfig that = (PyBDDFrameworkConfig)o;

        // Two configs that both have a null name count as equal, and hashCode returns 0 for null
        // to match.
        if (myPreferedFrameworkName != null ? !myPreferedFrameworkName.equals(that.myPreferedFrameworkName) : that.myPreferedFrameworkName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return myPreferedFrameworkName != null ? myPreferedFrameworkName.hashCode() : 0;
    }
}
