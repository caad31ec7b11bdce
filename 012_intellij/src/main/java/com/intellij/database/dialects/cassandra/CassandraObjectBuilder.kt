/*
 * Fills Cassandra model objects (schemas, roles, triggers, aggregates, functions, columns, tables,
 * materialized views, keys and indexes) from the parsed PSI of their CQL statements. build picks a
 * builder by model type. Each builder runs the matching base builder, stops if the source is not
 * the expected PSI kind, resets the fields it owns to defaults, then walks the statement's direct
 * children. For each clause it matches the first child's keyword token and pulls a literal with
 * the find helpers. Because defaults are set before the walk, an absent clause or an unparsable
 * literal leaves the default in place.
 */
package com.intellij.database.dialects.cassandra

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.dialects.cassandra.model.CassModAggregate
import com.intellij.database.dialects.cassandra.model.CassModFunction
import com.intellij.database.dialects.cassandra.model.CassModIndex
import com.intellij.database.dialects.cassandra.model.CassModKey
import com.intellij.database.dialects.cassandra.model.CassModLikeTable
import com.intellij.database.dialects.cassandra.model.CassModMatView
import com.intellij.database.dialects.cassandra.model.CassModRole
import com.intellij.database.dialects.cassandra.model.CassModSchema
import com.intellij.database.dialects.cassandra.model.CassModTable
import com.intellij.database.dialects.cassandra.model.CassModTableColumn
import com.intellij.database.dialects.cassandra.model.CassModTrigger
import com.intellij.database.dialects.cassandra.model.defaults.CassSchemaDefaults
import com.intellij.database.dialects.cassandra.model.defaults.CassTableDefaults
import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelConsts
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModIndex
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.properties.CassIndexColumn
import com.intellij.database.model.properties.CassKeyColumn
import com.intellij.database.model.properties.CassKeyColumn.Companion.ClusteringOrder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.dialects.cassandra.CassTypes.*
import com.intellij.sql.dialects.cassandra.psi.CassSqlPrimaryKeyDefinition
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlFromClause
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlReferenceList
import com.intellij.sql.psi.SqlStringLiteralExpression
import com.intellij.sql.psi.SqlTableDefinition
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.SqlTypeElement
import com.intellij.sql.psi.impl.SqlCreateFunctionStatementImpl
import com.intellij.sql.psi.impl.SqlImplUtil
import com.intellij.sql.psi.impl.SqlWhereClauseImpl

class CassandraObjectBuilder : SqlObjectBuilderImpl() {
    override fun build(obj: BasicModElement, source: DasObject) {
        // The branches are tried in order, and any type not listed, indexes included, goes to the
        // base builder.
        when (obj) {
            is CassModTable -> buildLikeTable(obj, source)
            is CassModTableColumn -> buildTableColumn(obj, source)
            is CassModMatView -> buildMatView(obj, source)
            is CassModKey -> buildKey(obj, source)
            is CassModFunction -> buildFunction(obj, source)
            is CassModAggregate -> buildAggregate(obj, source)
            is CassModTrigger -> buildTrigger(obj, source)
            is CassModRole -> buildRole(obj, source)
            is CassModSchema -> buildSchema(obj, source)
            else -> super.build(obj, source)
        }
    }

    private fun buildSchema(obj: CassModSchema, source: DasObject) {
        super.buildNamespace(obj, source)
        // Only CREATE statements reach the defaults. Other sources keep just the namespace data
        // set above.
        if (source !is SqlCreateStatement) return
        obj.replication = CassSchemaDefaults.replication
        obj.isDurableWrites = true

        // Only direct children are scanned. A clause is recognised by the keyword token that is
        // its first child, for example REPLICATION = {...}.
        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val el = sibling
            val type = el.firstChild?.getElementType()
            if (type == CASS_REPLICATION) {
                findMap(el)?.let { obj.replication = it }
            } else if (type == CASS_DURABLE_WRITES) {
                findBoolean(el)?.let { obj.isDurableWrites = it }
            }
            sibling = sibling.nextSibling
        }
    }

    /**
     * Superuser status can come from a bare SUPERUSER token or from a SUPERUSER = bool clause. The
     * clause value wins when it has a boolean literal.
     */
    private fun buildRole(obj: CassModRole, source: DasObject) {
        super.buildBasicElement(obj, source)
        if (source !is SqlCreateStatement) return
        obj.isSuperRole = false
        obj.isCanLogin = false

        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val it = sibling
            // The bare keyword is a direct child token, not a clause, so it is tested on the child
            // itself rather than on its first child.
            if (it.getElementType() == CASS_SUPERUSER) {
                obj.isSuperRole = true
            }
            when (it.firstChild?.getElementType()) {
                CASS_SUPERUSER -> findBoolean(it)?.let { obj.isSuperRole = it }
                CASS_LOGIN -> findBoolean(it)?.let { obj.isCanLogin = it }
            }
            sibling = sibling.nextSibling
        }
    }

    private fun buildTrigger(obj: CassModTrigger, source: DasObject) {
        super.buildTrigger(obj, source)
        if (source !is SqlCreateStatement) return
        // Reset so that a trigger without a USING clause ends with no class name.
        obj.className = null

        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val it = sibling
            val type = it.firstChild?.getElementType()
            if (type == CASS_USING) {
                findString(it.firstChild)?.let {
                    obj.className = it
                }
            }
            sibling = sibling.nextSibling
        }
    }

    private fun buildAggregate(obj: CassModAggregate, source: DasObject) {
        super.buildRoutine(obj, source)

        if (source !is SqlCreateStatement) return

        // Reset before the walk so that options missing from the statement read as null or no data
        // type.
        obj.stateFunc = null
        obj.finalFunc = null
        obj.stateType = ModelConsts.NO_DATA_TYPE
        obj.initCond = null

        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val it = sibling

            when (it.firstChild?.getElementType()) {
                // If the reference does not resolve, the field stays null. Unlike getName, there
                // is no fallback to the written text.
                CASS_SFUNC -> findReferenceNameInNextSiblings(it.firstChild)?.let {
                    obj.stateFunc = it
                }
                CASS_FINALFUNC -> findReferenceNameInNextSiblings(it.firstChild)?.let {
                    obj.finalFunc = it
                }
                CASS_STYPE -> {
                    PsiTreeUtil.getNextSiblingOfType(it.firstChild, SqlTypeElement::class.java)?.let {
                        obj.stateType = it.dataType
                    }
                }
                CASS_INITCOND -> {
                    // The initial condition is stored as raw expression text, so (0, 0) is kept
                    // exactly as written.
                    PsiTreeUtil.getNextSiblingOfType(it.firstChild, SqlExpression::class.java)?.let {
                        obj.initCond = it.text
                    }

                }
            }
            sibling = sibling.nextSibling
        }
    }

    /**
     * Takes the first reference expression among the siblings after the keyword. Returns null if
     * there is none or it resolves to no DasObject.
     */
    private fun findReferenceNameInNextSiblings(element: PsiElement): String? {
        val ref = PsiTreeUtil.getNextSiblingOfType(element, SqlReferenceExpression::class.java) ?: return null
        return resolve(ref)?.name
    }

    private fun buildFunction(obj: CassModFunction, source: DasObject) {
        super.buildRoutine(obj, source)

        // Only the concrete function statement implementation is parsed further. Any other source
        // keeps just the routine data.
        if (source !is SqlCreateFunctionStatementImpl) return

        obj.model.writeSources(CassandraObjectBuilderBuildFunctionClosure(obj))

        // Default is returning null on null input. Only a clause starting with CALLED switches it
        // to true.
        obj.isCalledOnNullInput = false
        obj.language = null

        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val it = sibling

            val type = it.firstChild?.getElementType()

            when (type) {
                CASS_AS -> {
                    PsiTreeUtil.getChildOfType(it, SqlStringLiteralExpression::class.java)?.let { literal ->
                        val range = ElementManipulators.getValueTextRange(literal)
                        // The range marks the literal's value text inside its quotes. It goes to
                        // the source write together with the literal.
                        obj.model.writeSources(CassandraObjectBuilderBuildFunctionInlinedForEachChildLambda1(literal, range, this, obj))
                    }
                }
                CASS_CALLED -> obj.isCalledOnNullInput = true
                CASS_LANGUAGE -> {
                    // The language is the text of the first identifier token after LANGUAGE, kept
                    // as written, for example java.
                    findSibling(it.firstChild, SqlTokens.SQL_IDENT)?.let { lang ->
                        obj.language = lang.text
                    }
                }
            }
            sibling = sibling.nextSibling
        }
    }

    private fun buildTableColumn(obj: CassModTableColumn, source: DasObject) {
        super.build(obj, source)
        if (source !is SqlColumnDefinition) return

        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val it = sibling
            // The flag is only ever set to true here. A STATIC token must be a direct child of the
            // column definition.
            if (it.getElementType() == CASS_STATIC) {
                obj.isStaticColumn = true
            }
            sibling = sibling.nextSibling
        }
    }

    private fun buildLikeTable(obj: CassModLikeTable, source: DasObject) {
        super.buildBasicElement(obj, source)
        // Any PSI element is accepted, so both CREATE TABLE and CREATE MATERIALIZED VIEW sources
        // reach the option parsing.
        if (source !is PsiElement) return

        // Every option gets its default first and is overwritten only by a matching clause. For
        // example, gcGraceSeconds 864000 is 10 days of seconds.
        obj.comment = CassTableDefaults.comment
        obj.bloomFilterFpChance = 0.01
        obj.caching = CassTableDefaults.caching
        obj.isCdc = false
        obj.compaction = CassTableDefaults.compaction
        obj.compression = CassTableDefaults.compression
        obj.crcCheckChance = 1.0
        obj.dclocalReadRepairChance = -1.0
        obj.defaultTimeToLive = 0
        obj.gcGraceSeconds = 864000
        obj.maxIndexInterval = 2048
        obj.memtableFlushPeriodInMs = 0
        obj.minIndexInterval = 128
        obj.readRepairChance = 0.0

        var sibling: PsiElement? = source.firstChild
        while (sibling != null) {
            val el = sibling
            // Only SQL_CLAUSE children are examined. A clause is expected to have a first child
            // holding its keyword.
            if (el.getElementType() == SqlCompositeElementTypes.SQL_CLAUSE) {
                when (el.firstChild.getElementType()) {
                    // Unlike the other options, COMMENT is assigned even when no string is found,
                    // so such a clause replaces the default with null.
                    CASS_COMMENT -> obj.comment = findString(el.firstChild)
                    CASS_BLOOM_FILTER_FP_CHANCE -> findDouble(el)?.let {obj.bloomFilterFpChance = it }
                    CASS_CACHING -> findMap(el)?.let { obj.caching = it }
                    CASS_CDC -> findBoolean(el)?.let { obj.isCdc = it}
                    CASS_COMPACTION -> findMap(el)?.let { obj.compaction = it }
                    CASS_COMPRESSION -> findMap(el)?.let { obj.compression = it }
                    CASS_CRC_CHECK_CHANCE -> findDouble(el)?.let { obj.crcCheckChance = it }
                    CASS_DCLOCAL_READ_REPAIR_CHANCE -> findDouble(el)?.let { obj.dclocalReadRepairChance = it }
                    CASS_DEFAULT_TIME_TO_LIVE -> findInt(el)?.let { obj.defaultTimeToLive = it }
                    CASS_GC_GRACE_SECONDS -> findInt(el)?.let { obj.gcGraceSeconds = it }
                    CASS_MAX_INDEX_INTERVAL -> findInt(el)?.let { obj.maxIndexInterval = it }
                    CASS_MEMTABLE_FLUSH_PERIOD_IN_MS -> findInt(el)?.let { obj.memtableFlushPeriodInMs = it }
                    CASS_MIN_INDEX_INTERVAL -> findInt(el)?.let { obj.minIndexInterval = it }
                    CASS_READ_REPAIR_CHANCE -> findDouble(el)?.let { obj.readRepairChance = it }
                }
            }
            sibling = sibling.nextSibling
        }
    }

    /**
     * The order is the text of the next clause after the column reference, compared
     * case-insensitively. So b DESC gives DESC, and b asc or a missing clause gives ASC.
     */
    private fun getClusteringOrder(ref: SqlReferenceExpression): ClusteringOrder {
        val order = PsiTreeUtil.getNextSiblingOfType(ref, SqlClause::class.java)?.text
        return if (StringUtil.equalsIgnoreCase(order, "desc")) ClusteringOrder.DESC else ClusteringOrder.ASC
    }

    private fun buildKey(obj: CassModKey, source: DasObject) {
        super.buildKey(obj, source)

        // Set before the type check, so every key built here is primary and named "primary key"
        // whatever its source.
        obj.isPrimary = true
        obj.name = "primary key"

        if (source !is CassSqlPrimaryKeyDefinition) return

        val clusteringColNames = collectNames(source.getClusteringColumnsRef())
        val clusteringColOrder = getClusteringColOrder(source)

        // A clustering column absent from the order map, or with no map at all, gets ASC.
        val clusteringColumns = clusteringColNames.map {
            CassKeyColumn(it, clusteringColOrder?.get(it) ?: ClusteringOrder.ASC)
        }

        // These columns carry no clustering order (null).
        val columns = collectNames(source.getColumnsRef()).map {
            CassKeyColumn(it, null)
        }

        // Clustering entries come first, then the rest. For example, clustering [c] with order
        // {c=DESC} and others [a] gives [(c, DESC), (a, null)].
        obj.columns = (clusteringColumns + columns)
    }

    /**
     * Looks up the enclosing table definition and its first clause whose keyword is CLUSTERING. It
     * maps each listed column name to its order. Returns null when there is no table definition or
     * no such clause.
     */
    private fun getClusteringColOrder(source: CassSqlPrimaryKeyDefinition) : Map<String, ClusteringOrder>? {
        val tableDef = PsiTreeUtil.getParentOfType(source, SqlTableDefinition::class.java) ?: return null
        val childrenOfTypeAsList = PsiTreeUtil.getChildrenOfTypeAsList(tableDef, SqlClause::class.java)
        return childrenOfTypeAsList.firstOrNull { it.firstChild.getElementType() == CASS_CLUSTERING }?.let {
            PsiTreeUtil.getChildOfType(it, SqlReferenceList::class.java)?.referenceList!!.map { ref ->
                Pair(getName(ref), getClusteringOrder(ref))
            }.toMap()
        }
    }


    override fun buildIndex(obj: BasicModIndex, source: DasObject) {
        // The name is built for any named index. Columns are filled only for a Cassandra index
        // with a PSI source.
        if (obj is BasicModNamedElement) buildNamedElement(obj, source)
        if (source !is PsiElement || obj !is CassModIndex) return

        val columns = SqlImplUtil.getReferenceList(PsiTreeUtil.findChildOfType(source, SqlReferenceList::class.java)).map {
            // Skipping "(" and whitespace reaches the token before the parentheses, so FULL(col)
            // yields FULL. A plain column finds none of the four keywords and gets a null
            // modifier.
            val prevSibling = findPrevSibling(it, CASS_LEFT_PAREN, TokenType.WHITE_SPACE)
            val modifier = when (prevSibling?.getElementType()) {
                CASS_FULL -> "full"
                CASS_KEYS -> "keys"
                CASS_ENTRIES -> "entries"
                CASS_VALUES -> "values"
                else -> null
            }
            CassIndexColumn(getName(it), modifier)
        }

        obj.columns = columns
    }

    // Nearest previous sibling whose element type is not in [skip].
    private fun findPrevSibling(element: PsiElement, vararg skip: IElementType): PsiElement? {
        var prevSibling = element.prevSibling
        // Stops at the first sibling whose type is not skipped. Returns null if every earlier
        // sibling is skipped or there are none.
        while (prevSibling != null && prevSibling.getElementType() in skip) {
            prevSibling = prevSibling.prevSibling
        }
        return prevSibling
    }

    private fun getName(ref: SqlReferenceExpression): String {
        // The resolved object's name is preferred, and an unresolved reference falls back to its
        // written name.
        return resolve(ref)?.name ?: ref.name
    }

    private fun resolve(ref: SqlReferenceExpression): DasObject? {
        // Returns the first resolve result that is a DasObject, or null if none is.
        for (result in ref.multiResolve(false)) {
            val element = result.element
            if (element is DasObject) {
                return element
            }
        }
        return null
    }

    private fun findBoolean(source: PsiElement): Boolean? {
        val boolLiteral = findChild(source, SqlCompositeElementTypes.SQL_BOOLEAN_LITERAL)
        // Matching is case-insensitive, so TRUE gives true. Any other text, or no literal, gives
        // null and leaves the caller's value unchanged.
        return when (boolLiteral?.text?.toLowerCase()) {
            "true" -> true
            "false" -> false
            else -> null
        }
    }

    private fun findDouble(source: PsiElement): Double? {
        val numLiteral = findChild(source, SqlCompositeElementTypes.SQL_NUMERIC_LITERAL)
        // For example, 0.1 gives 0.1. Text that does not parse as a double gives null, so the
        // default stays.
        return numLiteral?.text?.toDoubleOrNull()
    }

    private fun findMap(source: PsiElement): String? {
        val mapLiteral = findChild(source, CASS_SET_OR_MAP_LITERAL)
        // The map or set literal is kept as raw text, for example {'class': 'SimpleStrategy'},
        // without being parsed.
        return mapLiteral?.text
    }

    private fun buildMatView(obj: CassModMatView, source: DasObject) {
        // Shares the table option parsing and defaults before adding the view-specific fields.
        buildLikeTable(obj, source)
        if (source !is SqlCreateViewStatement) return

        PsiTreeUtil.findChildOfType(source, SqlFromClause::class.java)?.let {
            // The base table is the FROM expression's text as written, not a resolved name.
            obj.baseTableName = it.fromExpression?.text
        }
        PsiTreeUtil.findChildOfType(source, SqlWhereClauseImpl::class.java)?.let {
            // Drops as many characters as "where" has, then trims, so WHERE a IS NOT NULL becomes
            // a IS NOT NULL whatever the keyword's case.
            obj.whereClause = it.text.substring("where".length).trim()
        }
    }
}
