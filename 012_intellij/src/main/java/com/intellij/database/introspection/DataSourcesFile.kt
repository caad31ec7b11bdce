package com.intellij.database.introspection

import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.openapi.project.Project
import org.jdom.Element
import org.jdom.input.SAXBuilder
import java.io.StringReader
import java.util.Properties

/**
 * The data sources a project's `dataSources.xml` keeps (`<data-source name uuid>` with `<jdbc-driver>`, `<jdbc-url>`,
 * `<user-name>`, `<jdbc-additional-properties><property name value/>`, `<load-sources>`, `<introspection-schemas>`), as the
 * project's data source storage, which also writes the file, read them: `$PROJECT_DIR$` expanded, what belongs to this
 * machine only from `dataSources.local.xml`.
 */
class DataSourcesFile private constructor(val dataSources: List<DataSource>) {

  class DataSource(
    val name: String,
    val uuid: String,
    val driverClass: String?,
    val url: String,
    val userName: String?,
    /**
     * What the driver takes besides the URL (the user name as "user", a password as "password").
     */
    val properties: Properties,
    val sourceLoading: DBIntrospectionOptions.SourceLoading,
    /**
     * Whether the data source is read through the driver's metadata even where its DBMS has an introspector of its own.
     */
    val useLegacyIntrospector: Boolean,
    /**
     * The databases and schemas the data source introspects (empty: the current ones).
     */
    val introspectionScope: IntrospectionScope,
    /**
     * Where the data source's tag starts in the file's text.
     */
    val offset: Int
  )

  /**
   * The data source whose tag holds the offset, else all of them.
   */
  fun at(offset: Int): List<DataSource> {
    val found = dataSources.lastOrNull { it.offset <= offset }
    val next = found?.let { dataSources.getOrNull(dataSources.indexOf(it) + 1) }
    return if (found != null && (next == null || offset < next.offset)) listOf(found) else dataSources
  }

  companion object {
    /**
     * The data sources of the project's `dataSources.xml` whose text is given, where their tags start.
     */
    @JvmStatic
    fun read(project: Project, text: String): DataSourcesFile {
      val component = SAXBuilder().build(StringReader(text)).rootElement.getChildren("component").map { it as Element }
        .firstOrNull { it.getAttributeValue("name") == DataSourceStorage.COMPONENT_NAME }
      val result = ArrayList<DataSource>()
      var from = 0
      for (ds in component?.let { DataSourceStorage.getProjectStorage(project).readDataSources(it) }.orEmpty()) {
        val offset = text.indexOf("<data-source", from).also { from = it + 1 }
        val properties = Properties()
        val userName = ds.username.ifEmpty { null }
        if (userName != null) properties["user"] = userName
        properties.putAll(ds.additionalJdbcProperties)
        properties.putAll(ds.driverProperties)
        result.add(DataSource(ds.name, ds.uniqueId, ds.driverClass,
                              ds.url ?: throw IllegalArgumentException("Data source ${ds.name} has no jdbc-url"),
                              userName, properties, ds.sourceLoading, ds.useLegacyIntrospector(), ds.introspectionScope, offset))
      }
      return DataSourcesFile(result)
    }
  }
}
