package com.intellij.database.dialects.base.introspector

import com.intellij.database.Dbms
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.basic.BasicModSingleDatabaseRoot
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.model.basic.BasicSingleDatabaseRoot
import com.intellij.openapi.project.Project
import org.jetbrains.dekaf.core.DBTransaction

/**
 * The introspector of a DBMS whose connection sees one database: the model's root is that database, its schemas are
 * the root's.
 */
abstract class BaseSingleDatabaseIntrospector<R : BasicSingleDatabaseRoot, MR : BasicModSingleDatabaseRoot, S : BasicSchema>(
  dbms: Dbms,
  project: Project,
  modelFactory: ModelFactory
) : BaseIntrospector<MR, R, S>(dbms, project, modelFactory) {

  /**
   * Reads each of the schemas, one after another.
   */
  protected abstract fun introspectSchemasAuto(tran: DBTransaction, schemas: List<S>)

  /**
   * Lists the schemas into the model, in a transaction of its own.
   */
  abstract fun retrieveAndApplySchemas()

  /**
   * The retriever of the root database; the same one serves full introspection and native
   * definitions, each in the transaction it is given.
   */
  protected abstract fun createDatabaseRetriever(transaction: DBTransaction, database: R): AbstractDatabaseRetriever<out R, out MR>

  protected abstract fun createSchemaRetriever(transaction: DBTransaction, schema: S): AbstractSchemaRetriever<out S, out BasicModSchema>

  /**
   * Unchecked: the model's root is read as R, the single database this introspector works on.
   */
  @Suppress("UNCHECKED_CAST")
  private val root: R
    get() = model.root as R

  /**
   * With no namespaces given, the namespaces are listed first, so the visible schemas come from
   * the refreshed root. Otherwise only the given namespaces that are schemas are read, and the
   * others are dropped without notice.
   */
  override fun introspectAutoInTran(tran: DBTransaction, namespaces: Collection<BasicNamespace>?) {
    val schemas: List<S>
    if (namespaces.isNullOrEmpty()) {
      introspectNamespacesInTran(tran)
      @Suppress("UNCHECKED_CAST")
      schemas = root.schemas.filter { it.isVisible } as List<S>
    }
    else {
      @Suppress("UNCHECKED_CAST")
      schemas = namespaces.filterIsInstance<BasicSchema>() as List<S>
    }
    // The database is processed before its schemas, in the same transaction.
    createDatabaseRetriever(tran, root).process()
    introspectSchemasAuto(tran, schemas)
  }

  /**
   * The databases passed in are ignored: the root is the only database, and its schemas are listed
   * in a transaction of their own.
   */
  override fun introspectDatabaseSchemas(vararg databases: BasicDatabase) {
    retrieveAndApplySchemas()
  }

  override fun introspectNativeDefinitions(elements: Iterable<BasicElement>,
                                          withNestedElements: Boolean,
                                          result: MutableMap<BasicElement, Array<String>>) {
    // Runs in a transaction unit of its own; the definitions go into the result map.
    inTransactionUnit { tran -> createDatabaseRetriever(tran, root).retrieveNativeDefinitions(elements, withNestedElements, result) }
  }

  /**
   * The retriever of the one database: the model's root.
   */
  abstract inner class BaseDatabaseRetriever<RR : BasicSingleDatabaseRoot, MRR : BasicModSingleDatabaseRoot>(transaction: DBTransaction)
    : AbstractDatabaseRetriever<RR, MRR>(transaction, model.root)
}
