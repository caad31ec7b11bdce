/*
 * Holds the resource paths of the preview and error HTML templates and a reload count limit.
 */
@file:JvmName("JupyterPreviewHtmlPanelKt")

package org.jetbrains.plugins.notebooks.jupyter.editor.preview

private const val PREVIEW_HTML_TEMPLATE = "/templates/notebookPreview.html"
private const val ERROR_HTML_TEMPLATE = "/templates/error.html"

private const val MAX_RELOAD_COUNT = 30
