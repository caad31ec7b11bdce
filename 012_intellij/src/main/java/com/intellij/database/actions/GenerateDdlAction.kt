package com.intellij.database.actions

import com.intellij.database.introspection.DataSourcesFile
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/**
 * Generates the DDL that creates the objects of a data source of a project's `dataSources.xml` (the one whose tag holds
 * the caret, else all), from the model that Refresh read of its database, in its DBMS's syntax, and shows it.
 */
class GenerateDdlAction : AnAction() {
  override fun update(e: AnActionEvent) {
    // Enabled only with a project and a file named exactly dataSources.xml, the same test Refresh
    // uses, so both actions show for the same files.
    e.presentation.isEnabled = e.project != null && e.getData(CommonDataKeys.VIRTUAL_FILE)?.name == RefreshDataSourcesAction.DATA_SOURCES_FILE
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    // With no editor in the event the offset is 0.
    val offset = e.getData(CommonDataKeys.EDITOR)?.caretModel?.offset ?: 0
    for (dataSource in DataSourcesFile.read(project, String(file.contentsToByteArray(), file.charset)).at(offset)) {
      // The model comes only from a Refresh of this session; the model file on disk is not read
      // here. A data source not refreshed since then gets the warning and is skipped, and the loop
      // goes on with the others.
      val model = RefreshDataSourcesAction.introspectedModel(project, dataSource.uuid)
      if (model == null) {
        Notifications.Bus.notify(Notification("Database", "No model of ${dataSource.name}", "Refresh the data source first",
                                              NotificationType.WARNING), project)
        continue
      }
      val task = ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE)
      task.elements.addAll(schemaObjects(model))
      // the objects of a data source of one schema are named as in that schema
      task.currentSchema = task.elements.mapTo(HashSet()) { it.parent }.singleOrNull() as? BasicSchema
      val script = ScriptGenerators.byModel(model).makeScript(project, task.build()).script
      Notifications.Bus.notify(Notification("Database", "DDL of ${dataSource.name}", script, NotificationType.INFORMATION), project)
    }
  }

  /** The objects the model's schemas hold (tables, views, routines, sequences, ...) but the DBMS's own tables. */
  private fun schemaObjects(model: BasicModel): List<BasicElement> {
    val result = ArrayList<BasicElement>()
    fun walk(element: BasicElement) {
      // A schema's children are taken as they are and not walked further, so their own children
      // (columns, indexes, ...) are not added. Elements above the schemas are walked to reach
      // them. System tables are left out, while system objects of other kinds stay.
      if (element is BasicSchema) result.addAll(element.children.filter { !(it is BasicLikeTable && it.isSystem) }) else element.children.forEach(::walk)
    }
    walk(model.root)
    return result
  }
}
