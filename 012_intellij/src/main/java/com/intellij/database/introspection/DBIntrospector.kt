package com.intellij.database.introspection

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseConnection
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.util.Version

/**
 * Reads what a database holds into a model: the namespaces asked for (all visible ones when none are), completely or,
 * where the DBMS tells what changed, only what changed since the model was last read.
 */
interface DBIntrospector {
  /**
   * The errors met on the way; the reading goes on after each.
   */
  var errorSink: ErrorSink

  /**
   * What the last introspection read, a line per step (e.g. a schema read completely, or only for what changed).
   */
  val introspectionLog: List<String>

  /**
   * Reads into the model (a new one from the introspector's model factory when null) and gives it back.
   */
  fun introspect(connection: DatabaseConnection,
                 model: BasicModModel?,
                 namespaces: Collection<BasicNamespace>?,
                 options: DBIntrospectionOptions): BasicModModel

  /**
   * Lists the namespaces (databases, schemas) into the model, reading none of them.
   */
  fun introspectNamespaces(connection: DatabaseConnection, model: BasicModModel)

  /**
   * The definitions of the elements as the server itself writes them (one or more texts each).
   */
  fun introspectNativeDefinitions(connection: DatabaseConnection,
                                  model: BasicModModel,
                                  elements: Iterable<BasicElement>,
                                  withNestedElements: Boolean): Map<BasicElement, Array<String>>

  /**
   * The introspector of a DBMS, registered for it as {@code <introspector dbms="..." implementationClass="..."/>}.
   */
  interface Factory {
    /**
     * The version of the reading of objects of the kind.
     */
    fun getVersion(kind: ObjectKind): Int

    // Whether the introspector can read a server of this version.
    fun isSupported(version: Version): Boolean

    // Makes the introspector for the DBMS. Models it creates come from modelFactory.
    fun createIntrospector(dbms: Dbms, project: com.intellij.openapi.project.Project, modelFactory: ModelFactory): DBIntrospector

    /**
     * Whether the introspector can tell that the element changed in the database since it was read.
     */
    fun isOutdatedCheckSupported(e: BasicElement): Boolean
  }
}

/**
 * Takes the errors an introspection meets.
 */
fun interface ErrorSink {
  /**
   * The message describes the error. e is null when no throwable comes with it.
   */
  fun consume(message: String, e: Throwable?)
}
