/*
 * Registers a settings page titled Jupyter Servers that is split by module; the base class calls
 * createModuleConfigurable to get one editor bound to each module.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.application.options.ModuleAwareProjectConfigurable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class JupyterServerConfigurable(project: Project) :
    ModuleAwareProjectConfigurable<JupyterServerModuleConfigurable>(project, "Jupyter Servers", "settings.configure_jupyter_server") {

    override fun createModuleConfigurable(module: Module) = JupyterServerModuleConfigurable(module)
}
