/*
 * Declares JupyterEvent, a marker interface with no members to implement.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

interface JupyterEvent
