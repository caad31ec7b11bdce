/*
 * Pairs a notebook's source text editor with a Jupyter preview in one split editor and supplies
 * its toolbar. Three toggle actions read and write flags on the JupyterSettings singleton. Each
 * toggle then calls settingsChanged, which publishes the whole settings object on the application
 * message bus so listeners on JUPYTER_SETTINGS_TOPIC can react. Editor, navigation and file
 * queries are all delegated to the source editor, so callers that treat this as a TextEditor work
 * on the text side, not the preview.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.pom.Navigatable
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterShowQuickListAction
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

class JupyterTextEditorWithPreview(
        val sourceEditor: TextEditor,
        previewFileEditor: JupyterPreviewFileEditor,
        editorName: String
) : TextEditorWithPreview(sourceEditor, previewFileEditor, editorName), TextEditor {
    /**
     * The toggles keep no state of their own: isSelected reads the setting on each toolbar update,
     * so a change made elsewhere shows on the next update. The final argument true makes the
     * toolbar horizontal.
     */
    override fun createToolbar(): ActionToolbar? =
            ActionManager.getInstance().createActionToolbar(
                    "TextEditorWithPreview",
                    DefaultActionGroup(
                            object : ToggleAction(null, "Autoscroll from Source", AllIcons.General.AutoscrollFromSource) {
                                override fun isSelected(e: AnActionEvent): Boolean = JupyterSettings.getInstance().autoscrollFromSource

                                override fun setSelected(e: AnActionEvent, state: Boolean) {
                                    JupyterSettings.getInstance().autoscrollFromSource = state
                                    // Writing the flag before publishing means listeners handed
                                    // the settings object already see the new value.
                                    settingsChanged()
                                }
                            },
                            object : ToggleAction(null, "Autoscroll to Source", AllIcons.General.AutoscrollToSource) {
                                override fun isSelected(e: AnActionEvent): Boolean = JupyterSettings.getInstance().autoscrollToSource

                                override fun setSelected(e: AnActionEvent, state: Boolean) {
                                    JupyterSettings.getInstance().autoscrollToSource = state
                                    settingsChanged()
                                }
                            },
                            object : ToggleAction(null, "Show Sources in Preview", AllIcons.Actions.Show) {
                                override fun isSelected(e: AnActionEvent): Boolean = JupyterSettings.getInstance().showSourcesInPreview

                                override fun setSelected(e: AnActionEvent, state: Boolean) {
                                    JupyterSettings.getInstance().showSourcesInPreview = state
                                    settingsChanged()
                                }
                            },
                            Separator.create(),
                            JupyterServerChooserAction(),
                            JupyterKernelManagementAction(),
                            JupyterInterruptKernelAction(),
                            Separator.create(),
                            JupyterShowQuickListAction()
                    ),
                    true
            )

    private fun settingsChanged() {
        // syncPublisher delivers to every subscriber on the calling thread before returning, so
        // listeners have run by the time the toggle finishes.
        ApplicationManager.getApplication().messageBus.syncPublisher<JupyterSettingsChangeListener>(JUPYTER_SETTINGS_TOPIC).settingsChanged(JupyterSettings.getInstance())
    }

    /**
     * Returning the source editor's Editor makes caret, selection and document actions target the
     * text, not the rendered preview.
     */
    override fun getEditor(): Editor = sourceEditor.editor

    /**
     * Navigation goes to the source editor, so a Navigatable opens only where the text editor
     * accepts it.
     */
    override fun canNavigateTo(navigatable: Navigatable): Boolean = sourceEditor.canNavigateTo(navigatable)

    override fun navigateTo(navigatable: Navigatable) = sourceEditor.navigateTo(navigatable)

    override fun getFile() = sourceEditor.file
}
