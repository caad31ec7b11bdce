/*
 * A modal dialog for editing local-to-remote folder mappings in a two-column table. The table
 * model is always rebuilt from deployPathMappings, and deploymentPathMappings reads the edited
 * list back. Add appends a blank mapping, and remove deletes the selected rows; after each,
 * updateUI rebuilds the model so the table matches the list. Local Path cells use a local path
 * chooser. Remote Path cells first test the connection with remoteCredentials, then open a remote
 * folder browser and write the chosen path into the cell's text field.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.remote.RemoteCredentials
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.LocalPathCellEditor
import com.intellij.util.ui.UIUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping
import java.awt.event.ActionListener
import java.util.TreeSet
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.table.TableCellEditor

class SyncFoldersDialog(private val project: Project,
                        private val remoteCredentials: RemoteCredentials,
                        initialMappings: List<DeploymentPathMapping> = arrayListOf()) : DialogWrapper(project) {

    private var pathsTable = TableView<DeploymentPathMapping>()

    /**
     * toMutableList makes a new list, so adding or removing rows leaves initialMappings unchanged;
     * the mapping objects themselves are shared, and cell edits change them in place.
     */
    private val deployPathMappings = initialMappings.toMutableList()

    init {
        title = "Edit Sync Folders"
        val columns = arrayOf<ColumnInfo<*, *>>(LocalPathColumn(), DeployPathColumn())
        val tableModel = ListTableModel<DeploymentPathMapping>(columns as Array<ColumnInfo<DeploymentPathMapping, *>>, deployPathMappings)
        pathsTable.setModelAndUpdateColumns(tableModel)

        val balloonWarningIcon = UIUtil.getBalloonWarningIcon()
        // The row height is the larger of the warning icon height plus 2 and a text field's
        // preferred height; for example, a 16 px icon gives 18, and a 24 px field wins with 24.
        pathsTable.rowHeight = Math.max(balloonWarningIcon.iconHeight + 2, JTextField().preferredSize.height)

        // DialogWrapper.init() builds the dialog and calls createCenterPanel, so the table must be
        // set up before this call.
        init()
    }

    override fun createCenterPanel(): JComponent {
        return ToolbarDecorator.createDecorator(pathsTable)
                .setAddAction { onAddMapping() }
                .setRemoveAction {
                    // Ending any active edit first keeps an open cell editor from writing into a
                    // row that is being removed.
                    pathsTable.stopEditing()
                    // The lowest selected view index is remembered so a nearby row can be
                    // reselected after deletion.
                    val minSelectedIndex = pathsTable.selectionModel.minSelectionIndex
                    val selectedIndices = pathsTable.selectedRows
                    // Each view index is converted to a model index; the TreeSet sorts them and
                    // drops duplicates.
                    var modelIndices: MutableSet<Int> = TreeSet()
                    for (selectedIndex in selectedIndices) {
                        val modelIndex = pathsTable.convertRowIndexToModel(selectedIndex)
                        modelIndices.add(modelIndex)
                    }
                    // remove from the highest index down so earlier removals don't shift later ones
                    modelIndices = (modelIndices as TreeSet<Int>).descendingSet()

                    val model = pathsTable.getListTableModel()
                    for (integer in modelIndices) {
                        model.removeRow(integer)
                    }
                    // updateUI rebuilds the model from deployPathMappings.
                    updateUI()

                    // The old lowest index is clamped to the new last row. For example, removing
                    // rows 3 and 4 out of 5 leaves 3 rows, and min(3, 2) selects row 2. An empty
                    // table gives -1, so nothing is selected.
                    val index = Math.min(minSelectedIndex, pathsTable.rowCount - 1)
                    if (index != -1) {
                        pathsTable.setRowSelectionInterval(index, index)
                    }
                }
                .disableUpDownActions()
                .createPanel()
    }


    private fun onAddMapping() {
        // A blank mapping is appended, and the model is rebuilt so the new row appears.
        deployPathMappings.add(DeploymentPathMapping())
        updateUI()
    }

    /**
     * This returns the dialog's own list rather than a copy, with all additions, removals and cell
     * edits applied.
     */
    val deploymentPathMappings: List<DeploymentPathMapping>
        get() = deployPathMappings

    private fun updateUI() {
        val columns = arrayOf<ColumnInfo<*, *>>(LocalPathColumn(), DeployPathColumn())
        val tableModel = ListTableModel<DeploymentPathMapping>(columns as Array<ColumnInfo<DeploymentPathMapping, *>>, deployPathMappings)
        pathsTable.setModelAndUpdateColumns(tableModel)
    }

    /**
     * Reads and writes localPath, and edits it with a local file chooser titled "Choose Local
     * Path".
     */
    private inner class LocalPathColumn : ColumnInfo<DeploymentPathMapping, String>("Local Path") {

        override fun valueOf(item: DeploymentPathMapping): String? {
            return item.localPath
        }

        override fun isCellEditable(item: DeploymentPathMapping): Boolean {
            return true
        }

        override fun setValue(item: DeploymentPathMapping, value: String?) {
            item.localPath = value
        }

        override fun getEditor(item: DeploymentPathMapping): TableCellEditor {
            return LocalPathCellEditor("Choose Local Path", project)
        }
    }

    /**
     * Reads and writes deployPath. Its editor reuses LocalPathCellEditor's text field but swaps
     * the browse action for a remote folder browser.
     */
    inner class DeployPathColumn : ColumnInfo<DeploymentPathMapping, String>("Remote Path") {

        override fun valueOf(item: DeploymentPathMapping): String? {
            return item.deployPath
        }

        override fun isCellEditable(item: DeploymentPathMapping): Boolean {
            return true
        }

        override fun setValue(item: DeploymentPathMapping, value: String?) {
            item.deployPath = value
        }

        override fun getEditor(item: DeploymentPathMapping): TableCellEditor {
            return object : LocalPathCellEditor(project) {
                override fun createActionListener(table: JTable): ActionListener {
                    // The remote browser opens only if testConnection succeeds with
                    // remoteCredentials; invokeLaterIfNeeded runs the dialog on the Swing event
                    // thread.
                    return ActionListener {
                      val myTitle = "Select Remote Path"
                      val myFoldersOnly = true
                      // This is the editor's text field; a chosen remote path is written here and
                      // becomes the cell value when editing stops.
                      val myPathField = myComponent.getChildComponent() as JTextField
                      val data = remoteCredentials
                        if (RemoteSdkUtil.testConnection(myPathField, data, false)) {
                            UIUtil.invokeLaterIfNeeded(Runnable {
                                val d = RemoteSdkUtil.showBrowseRemoteDialog(myTitle, myPathField, myFoldersOnly,
                                                                             RemoteSdkUtil.createDeployable(data))
                                // A cancelled dialog or a null path leaves the field's text as it
                                // was.
                                if (d.isOK) {
                                  val path = d.path
                                    if (path != null) {
                                        myPathField.text = path.path
                                    }
                                }
                            })
                        }
                    }
                }
            }

        }

    }

}
