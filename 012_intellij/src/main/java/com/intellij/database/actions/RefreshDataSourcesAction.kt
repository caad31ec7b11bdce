package com.intellij.database.actions

import com.intellij.database.dataSource.DatabaseModelLoader
import com.intellij.database.dialects.generic.introspector.GenericIntrospector
import com.intellij.database.introspection.DBIntrospectionOptions
import com.intellij.database.introspection.DBIntrospectorFactory
import com.intellij.database.introspection.DataSourcesFile
import com.intellij.database.introspection.ErrorSink
import com.intellij.database.introspection.IntrospectionModels
import com.intellij.database.introspection.JdbcDatabaseConnection
import com.intellij.database.introspection.ModelXmlWriter
import com.intellij.database.model.ModelXml
import com.intellij.database.model.basic.BasicModel
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.nio.file.Files
import java.nio.file.Path
import java.sql.DriverManager

/**
 * Refreshes the data sources of a project's `dataSources.xml` (the one whose tag holds the caret, else all): reads
 * each database into its model, starting from the model read last time (`dataSources/UUID.dbmodel.xml` next to the
 * file), so a DBMS that tells what changed is read only for what changed; writes the model back and shows it.
 */
class RefreshDataSourcesAction : AnAction() {
  override fun update(e: AnActionEvent) {
    // Enabled only with a project and a file named exactly dataSources.xml, the same test Generate
    // DDL uses.
    e.presentation.isEnabled = e.project != null && e.getData(CommonDataKeys.VIRTUAL_FILE)?.name == DATA_SOURCES_FILE
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    val text = String(file.contentsToByteArray(), file.charset)
    val offset = e.getData(CommonDataKeys.EDITOR)?.caretModel?.offset ?: 0
    for (dataSource in DataSourcesFile.read(project, text).at(offset)) {
      val notification = try {
        // The model files live under the folder that holds dataSources.xml.
        refresh(project, Path.of(file.path).parent, dataSource)
      }
      catch (ex: Exception) {
        // A failing data source ends in an error notification and the loop goes on with the next
        // one; an exception without a message shows its toString.
        Notification(GROUP, "Cannot refresh ${dataSource.name}", ex.message ?: ex.toString(), NotificationType.ERROR)
      }
      Notifications.Bus.notify(notification, project)
    }
  }

  private fun refresh(project: Project, folder: Path, dataSource: DataSourcesFile.DataSource): Notification {
    // Loading the driver class lets it register with DriverManager; with no class given, the
    // drivers DriverManager already knows are used.
    dataSource.driverClass?.let { Class.forName(it) }
    // use closes the JDBC connection on every way out of the block, the early return included.
    DriverManager.getConnection(dataSource.url, dataSource.properties).use { jdbc ->
      val connection = JdbcDatabaseConnection(jdbc)
      // a DBMS without an introspector of its own (or a data source that asks for it) is read through the driver's metadata
      val factory = DBIntrospectorFactory.getFactory(connection.dbms)?.takeUnless { dataSource.useLegacyIntrospector }
                    ?: GenericIntrospector.Factory(connection.dbms)
      // An unsupported version ends here, before anything is read, stored or written, so the model
      // file and the session's model stay as they were.
      if (!factory.isSupported(connection.version)) {
        return Notification(GROUP, "Cannot refresh ${dataSource.name}",
                            "${connection.dbms.displayName} ${connection.version} is not supported", NotificationType.ERROR)
      }
      // For example a folder /p/.idea and uuid abc give /p/.idea/dataSources/abc.dbmodel.xml.
      val modelFile = folder.resolve("dataSources").resolve(dataSource.uuid + MODEL_FILE_SUFFIX)
      // the model read last time, unless it is of another DBMS's
      val previous = if (Files.exists(modelFile)) ModelXml.read(Files.readString(modelFile)).model else null
      val fresh = IntrospectionModels.createModel(connection.dbms)
      // Starting from the previous model lets the introspector read only what changed; a model of
      // another class starts from the empty one.
      val start = previous?.takeIf { it.javaClass == fresh.javaClass } ?: fresh
      val introspector = factory.createIntrospector(connection.dbms, project, IntrospectionModels.FACTORY)
      val errors = ArrayList<String>()
      // Errors do not stop the introspection: they are collected, listed in the report and turn
      // the notification into a warning.
      introspector.errorSink = ErrorSink { message, _ -> errors.add(message) }
      // the namespaces of the data source's scope, among those the introspector lists, are the model's visible ones, those it reads
      introspector.introspectNamespaces(connection, start)
      // The scope must be applied after the namespaces are listed, since it picks among them, and
      // before introspect, which reads only the visible ones.
      DatabaseModelLoader.applyIntrospectionScope(start, dataSource.introspectionScope)
      val model = introspector.introspect(connection, start, null, DBIntrospectionOptions(dataSource.sourceLoading))
      (project.getUserData(MODELS) ?: HashMap<String, BasicModel>().also { project.putUserData(MODELS, it) })[dataSource.uuid] = model
      val written = ModelXmlWriter.write(model)
      // Needed on the first Refresh, when the dataSources folder may not exist yet; an existing
      // folder is left as it is.
      Files.createDirectories(modelFile.parent)
      Files.writeString(modelFile, written)
      val report = StringBuilder()
      for (line in introspector.introspectionLog) report.append(line).append('\n')
      for (error in errors) report.append("error: ").append(error).append('\n')
      // The report holds the introspector's log, then the errors, then the model XML as written.
      report.append(written)
      return Notification(GROUP, "Refreshed ${dataSource.name} (${connection.dbms.displayName} ${connection.version})", report.toString(),
                          if (errors.isEmpty()) NotificationType.INFORMATION else NotificationType.WARNING)
    }
  }

  companion object {
    const val DATA_SOURCES_FILE = "dataSources.xml"
    /**
     * The suffix of a model file.
     */
    const val MODEL_FILE_SUFFIX = ".dbmodel.xml"
    private const val GROUP = "Database"
    /**
     * Project user data lasts only for the session; across restarts only the model files remain.
     */
    private val MODELS = Key.create<MutableMap<String, BasicModel>>("DatabaseView.Refresh.models")

    /**
     * The model the last Refresh of the data source read in this session (what Generate DDL works on), if any.
     */
    fun introspectedModel(project: Project, uuid: String): BasicModel? = project.getUserData(MODELS)?.get(uuid)
  }
}
