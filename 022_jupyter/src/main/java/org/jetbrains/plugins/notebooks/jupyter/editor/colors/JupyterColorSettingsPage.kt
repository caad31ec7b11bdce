/*
 * Registers a color settings page named Jupyter where users can restyle cell headers and the
 * selected cell. It previews them on a small sample notebook colored by the Jupyter highlighter.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.colors

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.AttributesDescriptor
import com.intellij.openapi.options.colors.ColorDescriptor
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.python.highlighting.PyHighlighter
import icons.PythonJupyterIcons
import javax.swing.Icon
import org.intellij.plugins.markdown.highlighting.MarkdownHighlighterColors
import org.jetbrains.plugins.notebooks.jupyter.JupyterSyntaxHighlighter

class JupyterColorSettingsPage : ColorSettingsPage {
    override fun getHighlighter(): JupyterSyntaxHighlighter = JupyterSyntaxHighlighter()

    /**
     * The demo text's tags are resolved through this map. Any tag added to the demo text needs an
     * entry here.
     */
    override fun getAdditionalHighlightingTagToDescriptorMap(): MutableMap<String, TextAttributesKey> = mutableMapOf(
        "py_byte_string" to PyHighlighter.PY_BYTE_STRING,
        "py_function_call" to PyHighlighter.PY_FUNCTION_CALL,
        "md_h1" to MarkdownHighlighterColors.HEADER_LEVEL_1_ATTR_KEY
    )

    override fun getAttributeDescriptors(): Array<AttributesDescriptor> = arrayOf(
        AttributesDescriptor("Cell Header", CELL_MARKER),
        AttributesDescriptor("Selected Cell", SELECTED_CELL)
    )

    override fun getColorDescriptors(): Array<ColorDescriptor> = arrayOf()

    override fun getDisplayName(): String = "Jupyter"

    /**
     * Each cell starts with a #%% line followed by md or code. The tagged spans take their colors
     * from the tag map rather than from the highlighter.
     */
    override fun getDemoText(): String =
        "#%% md\n\n<md_h1># Markdown cell</md_h1>\n\n#%% code\n\n<py_function_call>print</py_function_call>(<py_byte_string>'Hello World!</py_byte_string>')\n"

    override fun getIcon(): Icon = PythonJupyterIcons.StatusBarJupyter
}
