package com.intellij.database.dialects.base.introspector

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.model.DasObject
import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.database.SqlObjectBuilder
import com.intellij.sql.psi.SqlElement
import com.intellij.util.containers.JBIterable

/**
 * What an introspector takes from the sources the server gives: their statements, parsed with the DBMS's SQL dialect,
 * and the builder that fills model elements from them.
 */
class IntrospectionSqlHelper(private val dbms: Dbms, private val project: Project) {
  /**
   * The builder registered for the DBMS; without one, sources add nothing to what the catalog gave.
   */
  val builder: SqlObjectBuilder by lazy {
    // Lazy: the extension is looked up on first use, so the warning is logged at most once per
    // helper.
    BUILDER_EP.forDbms(dbms) ?: NoBuilder(dbms).also { LOG.warn("No object builder registered for ${dbms.displayName}") }
  }

  /**
   * The statements of the class in the text, in their order. Throws when no SQL dialect is registered for the DBMS
   * (nor a generic one).
   */
  fun <T> statements(sql: String, clazz: Class<T>): JBIterable<T> {
    // Falls back to the dialect registered for Dbms.UNKNOWN and throws only when neither is
    // registered.
    val language = DIALECT_EP.forDbms(dbms) ?: DIALECT_EP.forDbms(Dbms.UNKNOWN)
                   ?: throw IllegalStateException("No SQL dialect registered for ${dbms.displayName}")
    // The text is parsed as a file of the dialect's language, so statement boundaries follow that
    // dialect's grammar.
    val file = PsiFileFactory.getInstance(project).createFileFromText("source.sql", language, sql)
    // All descendants are walked, not only top-level elements, so statements nested inside others
    // are returned too, in tree order.
    return JBIterable.from(PsiTreeUtil.findChildrenOfType(file, PsiElement::class.java)).filter(clazz)
  }

  /**
   * Every call does nothing, so elements keep only what the catalog gave.
   */
  private class NoBuilder(private val dbms: Dbms) : SqlObjectBuilder {
    override fun partialBuild(obj: DasObject, source: DasObject) {}

    override fun build(obj: DasObject, source: DasObject) {}

    override fun build(obj: DasObject, source: SqlElement) {}

    override fun finalize(obj: DasObject) {}

    override fun toString() = "no object builder for ${dbms.displayName}"
  }

  companion object {
    private val LOG = Logger.getInstance(IntrospectionSqlHelper::class.java)

    /**
     * Builders are registered per DBMS under this extension point.
     */
    @JvmField val BUILDER_EP = DbmsExtension<SqlObjectBuilder>("com.intellij.database.objectBuilder")

    /**
     * The SQL dialects (languages) by DBMS, as the SQL language registers them.
     */
    @JvmField val DIALECT_EP = DbmsExtension<Language>("com.intellij.sql.dialect")
  }
}
