/*
 * Points the platform to the bundled Jupyter quick list resource.
 */
package org.jetbrains.plugins.notebooks.jupyter.settings

import com.intellij.openapi.actionSystem.impl.BundledQuickListsProvider

internal class JupyterBundledQuickListProvider : BundledQuickListsProvider {
    override fun getBundledListsRelativePaths() = arrayOf("/quickLists/Jupyter.xml")
}
