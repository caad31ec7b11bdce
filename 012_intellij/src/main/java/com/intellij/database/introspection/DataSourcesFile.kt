package com.intellij.database.introspection

import org.w3c.dom.Element
import java.io.StringReader
import java.util.Properties
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/**
 * The data sources a project's `dataSources.xml` keeps (`<data-source name uuid>` with `<jdbc-driver>`, `<jdbc-url>`,
 * `<user-name>`, `<jdbc-additional-properties><property name value/>`, `<load-sources>`, `<introspection-schemas>`).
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
    @JvmStatic
    fun read(text: String): DataSourcesFile {
      val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(text)))
      val tags = document.getElementsByTagName("data-source")
      val result = ArrayList<DataSource>()
      var from = 0
      for (i in 0 until tags.length) {
        val tag = tags.item(i) as Element
        val offset = text.indexOf("<data-source", from).also { from = it + 1 }
        val properties = Properties()
        val userName = child(tag, "user-name")
        if (userName != null) properties["user"] = userName
        val additional = tag.getElementsByTagName("property")
        for (j in 0 until additional.length) {
          val property = additional.item(j) as Element
          properties[property.getAttribute("name")] = property.getAttribute("value")
        }
        val loading = child(tag, "load-sources")?.let { DBIntrospectionOptions.SourceLoading.valueOf(it.uppercase()) }
                      ?: DBIntrospectionOptions.SourceLoading.USER_SOURCES
        result.add(DataSource(tag.getAttribute("name"), tag.getAttribute("uuid"), child(tag, "jdbc-driver"),
                              child(tag, "jdbc-url") ?: throw IllegalArgumentException("Data source ${tag.getAttribute("name")} has no jdbc-url"),
                              userName, properties, loading, child(tag, "legacy-introspector") == "true",
                              IntrospectionScopes.importScope(child(tag, "introspection-schemas")), offset))
      }
      return DataSourcesFile(result)
    }

    private fun child(tag: Element, name: String): String? {
      val children = tag.getElementsByTagName(name)
      return if (children.length == 0) null else children.item(0).textContent.trim()
    }
  }
}
