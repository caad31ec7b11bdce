/*
 * Holds the tab-name prefix used to find variables tabs for bulk removal.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

const val JUPYTER_VARIABLES_TAB_PREFIX = "Variables: "
