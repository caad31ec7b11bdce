/*
 * Copies the attributes of a source database object (a DasObject, often a parsed SQL PSI element)
 * into a mutable model element, choosing what to copy by the model element's kind. The public
 * build entry casts the target to BasicModElement and hands it to a when-dispatch; each
 * kind-specific builder first calls buildBasicElement for name, position, type and column lists,
 * then sets its own fields from the source when the source has the matching Das interface, or
 * fills in a default when it does not. finalize reads what build stored and, for foreign keys,
 * picks the referenced key on the referenced table. The PSI helpers at the end walk children and
 * siblings so that subclasses can pull names, strings and numbers out of SQL syntax trees.
 */
package com.intellij.database.dialects.base

import com.intellij.database.model.DasArgument
import com.intellij.database.model.DasConstraint
import com.intellij.database.model.DasForeignKey
import com.intellij.database.model.DasIndex
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasPositioned
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.DasTableKey
import com.intellij.database.model.DasTrigger
import com.intellij.database.model.DasTypedObject
import com.intellij.database.model.DataType
import com.intellij.database.model.MultiRef
import com.intellij.database.model.PsiColumn
import com.intellij.database.model.TrigEvent
import com.intellij.database.model.TrigTurn
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModArgument
import com.intellij.database.model.basic.BasicModArrangedElement
import com.intellij.database.model.basic.BasicModCheck
import com.intellij.database.model.basic.BasicModColumniation
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModForeignKey
import com.intellij.database.model.basic.BasicModIndex
import com.intellij.database.model.basic.BasicModKey
import com.intellij.database.model.basic.BasicModMateNamespace
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModNamespace
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTableOrViewColumn
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.BasicView
import com.intellij.database.model.properties.CascadeRule
import com.intellij.database.psi.DbElement
import com.intellij.database.script.CompositeText
import com.intellij.database.script.SimpleCompositeText
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbSqlUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.database.SqlObjectBuilder
import com.intellij.sql.psi.SqlColumnAliasDefinition
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlConstraintDefinition
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlElement
import com.intellij.sql.psi.SqlElementTypes
import com.intellij.sql.psi.SqlKeywordTokenType
import com.intellij.sql.psi.SqlNameElement
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlTokens
import com.intellij.sql.psi.impl.SqlCommentStatementImpl
import com.intellij.sql.psi.impl.SqlForeignKeyDefinitionImpl
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl
import com.intellij.sql.psi.impl.SqlStringLiteralExpressionImpl
import com.intellij.util.containers.ContainerUtil

abstract class SqlObjectBuilderImpl : SqlObjectBuilder {
  /**
   * Does nothing here; partial builds leave the target unchanged unless a subclass overrides this.
   */
  override fun partialBuild(obj: DasObject, source: DasObject) {
  }

  /**
   * Sources that are already model or database elements are logged as errors, but the build still
   * goes on; the cast below throws ClassCastException when obj is not a BasicModElement.
   */
  override fun build(obj: DasObject, source: DasObject) {
    if (source is DbElement || source is BasicElement) {
      log.error("Unexpected source: ${source.javaClass.simpleName}")
    }
    build(obj as BasicModElement, source)
  }

  override fun build(obj: DasObject, source: SqlElement) {
    // Only elements inside a SQL COMMENT statement have any effect; any other element leaves obj
    // untouched. Inside one, a source that is not a string literal yields a null comment, which
    // replaces any comment the named element already had.
    if (PsiTreeUtil.getParentOfType(source as PsiElement, SqlCommentStatementImpl::class.java) != null) {
      val comment = (source as? SqlStringLiteralExpressionImpl)?.value

      if (obj is BasicModNamedElement) {
        obj.setComment(comment)
      }
    }
  }

  override fun finalize(obj: DasObject) {
    finalize(obj as BasicModElement)
  }

  open fun finalize(obj: BasicModElement) {
    if (obj is BasicModForeignKey) {
      finalizeForeignKey(obj)
    }
  }

  /**
   * Works out which key of the referenced table the foreign key points at; nothing changes when
   * refTable is not a BasicTable. With no referenced columns, as in REFERENCES t where t has a
   * primary key on (id), the primary key is used: refKeyName becomes its name and refColNames
   * becomes [id]. With referenced columns, only refKeyName is set. It relies on refColNames having
   * been filled by buildForeignKey first.
   */
  protected open fun finalizeForeignKey(obj: BasicModForeignKey) {
    val refTable = obj.refTable as? BasicTable
    if (refTable != null) {
      val refCols = obj.refColNames
      if (refCols.isEmpty()) {
        val key = refTable.primaryKey
        // With no primary key, refKeyName becomes null and refColNames stays empty.
        obj.refKeyName = key?.name
        if (key != null) {
          obj.refColNames = key.colNames
        }
      }
      else {
        // The first key that the SqlObjectBuilderImplFinalizeForeignKeyKeyClosure built from
        // refCols accepts is taken; refKeyName becomes null if none is accepted.
        val key = refTable.keys.find(SqlObjectBuilderImplFinalizeForeignKeyKeyClosure(refCols))
        obj.refKeyName = key?.name
      }
    }
  }

  open fun build(obj: BasicModElement, source: DasObject) {
    // Branches are tried in order and the first match wins, so a target that implements several of
    // these interfaces gets only one kind-specific builder, for example BasicModForeignKey before
    // BasicModKey. A column whose parent is a view goes to buildViewColumn; columns of tables get
    // only the basic attributes.
    when (obj) {
      is BasicModNamespace -> buildNamespace(obj, source)
      is BasicModArgument -> buildArgument(obj, source)
      is BasicModForeignKey -> buildForeignKey(obj, source)
      is BasicModIndex -> buildIndex(obj, source)
      is BasicModKey -> buildKey(obj, source)
      is BasicModRoutine -> buildRoutine(obj, source)
      is BasicModTrigger -> buildTrigger(obj, source)
      is BasicModCheck -> buildCheck(obj, source)
      is BasicModView -> buildView(obj, source)
      is BasicModTableOrViewColumn -> if ((obj).parent is BasicView) buildViewColumn(obj, source) else buildBasicElement(obj, source)
      else -> buildBasicElement(obj, source)
    }
  }

  private fun buildViewColumn(obj: BasicModTableOrViewColumn, source: DasObject) {
    buildBasicElement(obj, source)
    // The name counts as real only when the source is a PsiColumn whose navigation element is an
    // explicit column alias, as in SELECT a AS x; every other source marks the name as a
    // surrogate.
    obj.isNameSurrogate = source !is PsiColumn || source.navigationElement !is SqlColumnAliasDefinition
  }

  protected open fun buildBasicElement(obj: BasicModElement, source: DasObject) {
    // The checks are independent, so an element that implements several traits gets each of them
    // applied, in this order.
    if (obj is BasicModNamedElement) buildNamedElement(obj, source)
    if (obj is BasicModArrangedElement) buildArranged(obj, source)
    if (obj is BasicModTypedElement) buildTyped(obj, source)
    if (obj is BasicModColumniation) buildColumniation(obj, source)
  }

  protected open fun buildView(obj: BasicModView, source: DasObject) {
    buildBasicElement(obj, source)
    buildViewSource(obj, source)
  }

  protected open fun buildViewSource(obj: BasicModView, source: DasObject) {
    // The source text is assigned inside model.writeSources. It becomes null when the source is
    // not a CREATE VIEW statement or has no query.
    obj.model.writeSources {
      obj.sourceText = getViewQuery(source, CompositeText.Kind.ORIGINAL_TEXT)
    }
  }

  protected fun getViewQuery(source: DasObject, kind: CompositeText.Kind): SimpleCompositeText? {
    // Only the query expression's text is kept, not the whole CREATE VIEW statement.
    return (source as? SqlCreateViewStatement)?.queryExpression?.text?.asComposite(kind)
  }

  protected open fun buildForeignKey(obj: BasicModForeignKey, source: DasObject) {
    // Every fk-specific value has a default for sources that are not foreign keys: not deferrable,
    // no_action rules and an empty column list, which later makes finalizeForeignKey fall back to
    // the primary key.
    buildBasicElement(obj, source)
    obj.isDeferrable = buildFkIsDeferrable(source)
    obj.isInitiallyDeferred = buildFkIsDeferred(source)
    obj.onDelete = buildFkOnDelete(source)
    obj.onUpdate = buildFkOnUpdate(source)
    obj.refColNames = buildFkRefColumns(source)
    obj.refTableName = buildFkRefTableName(source)
    val schemaName = buildFkRefSchemaName(source)
    // The schema is kept only when it differs from the foreign key's own schema. For a key in
    // schema public, a reference to public.t stores null and a reference to audit.t stores
    // "audit".
    obj.refSchemaName = schemaName.takeIf { it != obj.schema?.name }
  }

  /**
   * For a parsed definition, the schema is the qualifier of the referenced table reference, so
   * REFERENCES s.t gives s. A blank schema string from a DasForeignKey becomes null.
   */
  private fun buildFkRefSchemaName(source: DasObject): String? = when (source) {
    is SqlForeignKeyDefinitionImpl -> buildNameFromRef(source.refTableReference?.qualifierExpression as? SqlReferenceExpression)
    is DasForeignKey -> StringUtil.nullize(source.refTableSchema, true)
    else -> null
  }

  private fun buildFkRefTableName(source: DasObject): String? = when (source) {
    is SqlForeignKeyDefinitionImpl -> buildNameFromRef(source.refTableReference)
    is DasForeignKey -> source.refTableName
    else -> null
  }

  private fun buildFkRefColumns(source: DasObject): List<String> {
    return if (source is DasForeignKey) {
      collectNames(source.refColumns)
    }
    else {
      listOf()
    }
  }

  /**
   * Prefers the name of the resolved target and falls back to the reference's own name when
   * resolution fails or the target is neither a DasObject nor an SqlNameElement.
   */
  private fun buildNameFromRef(source: SqlReferenceExpression?) =
    source?.let { buildNameFromPsiElement(it.resolve()) ?: it.name }

  private fun buildNameFromPsiElement(source: PsiElement?): String? {
    return when (source) {
      is DasObject -> source.name
      is SqlNameElement -> source.name
      else -> null
    }
  }

  /**
   * Keeps the order of the reference list, duplicates included. Each entry takes the resolved
   * object's name when it resolves, otherwise the raw name stored in the reference.
   */
  protected fun collectNames(ref: MultiRef<out DasObject>): List<String> {
    val res = ContainerUtil.newArrayList<String>()
    val refIt = ref.iterate()
    while (refIt.hasNext()) {
      val name = refIt.next()
      val obj = refIt.resolve()
      val resolvedName = obj?.getName() ?: name
      res.add(resolvedName)
    }
    return res
  }

  private fun buildFkOnDelete(source: DasObject): CascadeRule {
    return if (source is DasForeignKey) DbImplUtil.asCascadeRule(source.getDeleteRule()) else CascadeRule.no_action
  }

  private fun buildFkOnUpdate(source: DasObject): CascadeRule {
    return if (source is DasForeignKey) DbImplUtil.asCascadeRule(source.getUpdateRule()) else CascadeRule.no_action
  }

  /**
   * True only for INITIALLY_DEFERRED; null deferrability and non-foreign-key sources give false.
   */
  private fun buildFkIsDeferred(source: DasObject): Boolean {
    return if (source is DasForeignKey) source.getDeferrability() === DasForeignKey.Deferrability.INITIALLY_DEFERRED else false
  }

  private fun buildFkIsDeferrable(source: DasObject): Boolean {
    return if (source is DasForeignKey) {
      val deferrability = source.getDeferrability()
      // Any known value other than NOT_DEFERRABLE counts as deferrable, so INITIALLY_DEFERRED is
      // deferrable too; a null deferrability is not.
      deferrability != null && deferrability !== DasForeignKey.Deferrability.NOT_DEFERRABLE
    }
    else {
      false
    }
  }

  protected open fun buildRoutine(obj: BasicModRoutine, source: DasObject) {
    buildBasicElement(obj, source)
    obj.routineKind = buildRoutineKind(source)
    // Source text is stored only for routines that implement BasicModSourceAware; other routines
    // get just the basic attributes and the kind.
    if (obj is BasicModSourceAware) {
      buildRoutineSources(obj, source)
    }
  }

  protected open fun buildRoutineSources(obj: BasicModSourceAware, source: DasObject) {
    obj.model.writeSources {
      // Stores the whole text of the SQL element as ORIGINAL_TEXT; sources that are not
      // SqlElements give null.
      obj.sourceText = (source as? SqlElement)?.text?.asComposite()
    }
  }

  private fun buildRoutineKind(source: DasObject): DasRoutine.Kind {
    // Sources that are not routines get Kind.NONE.
    return if (source is DasRoutine) source.getRoutineKind() else DasRoutine.Kind.NONE
  }

  protected open fun buildCheck(obj: BasicModCheck, source: DasObject) {
    buildBasicElement(obj, source)
    obj.predicate = buildCheckPredicate(source)
  }

  private fun buildCheckPredicate(source: DasObject): String? {
    // Takes the text of the constraint's EXPRESSION parameter, so CHECK (x > 0) gives the
    // expression text; sources that are not parsed constraint definitions, or have no expression,
    // give null.
    return if (source is SqlConstraintDefinition) {
      source.getConstraintParameter(SqlConstraintDefinition.EXPRESSION)?.text
    }
    else {
      null
    }
  }

  protected open fun buildTrigger(obj: BasicModTrigger, source: DasObject) {
    // Sources that are not triggers give an empty event set, a null turn and a null condition.
    buildBasicElement(obj, source)
    obj.events = buildTriggerEvents(source)
    obj.turn = buildTriggerTurn(source)
    obj.condition = buildTriggerCondition(source)
  }

  private fun buildTriggerEvents(source: DasObject): Set<TrigEvent> {
    return if (source is DasTrigger) source.getEvents() else emptySet()
  }

  private fun buildTriggerTurn(source: DasObject): TrigTurn? {
    return if (source is DasTrigger) source.getTurn() else null
  }

  private fun buildTriggerCondition(source: DasObject): String? {
    return if (source is DasTrigger) source.getCondition() else null
  }

  protected open fun buildIndex(obj: BasicModIndex, source: DasObject) {
    buildBasicElement(obj, source)
    obj.isUnique = buildIndexUnique(source)
    obj.reverseColNames = buildIndexReverseColumns(source)
  }

  private fun buildIndexUnique(source: DasObject): Boolean {
    return if (source is DasIndex) source.isUnique else false
  }

  private fun buildIndexReverseColumns(source: DasObject): Set<String> {
    // Collects the names of the columns sorted DESCENDING, so an index on (a, b DESC) gives {b}.
    // Each resolved column is cast to DasTypedObject, which throws ClassCastException for any
    // other object; the Set collapses repeated names.
    if (source is DasIndex) {
      return source.getColumnsRef().resolveObjects()
        .filter { source.getColumnSorting(it as DasTypedObject) === DasIndex.Sorting.DESCENDING }
        .map { (it as DasTypedObject).getName() }
        .toSet()
    }
    else {
      return emptySet()
    }
  }

  protected open fun buildKey(obj: BasicModKey, source: DasObject) {
    buildBasicElement(obj, source)
    obj.isPrimary = buildKeyIsPrimary(source)
  }

  private fun buildKeyIsPrimary(source: DasObject): Boolean {
    // Only a DasTableKey can be primary; every other source gives false.
    return if (source is DasTableKey) source.isPrimary else false
  }

  protected open fun buildArgument(obj: BasicModArgument, source: DasObject) {
    buildBasicElement(obj, source)
    obj.argumentDirection = buildArgumentDir(source)
  }

  private fun buildArgumentDir(source: DasObject): DasArgument.Direction {
    // Sources that are not arguments default to the IN direction.
    return if (source is DasArgument) source.argumentDirection else DasArgument.Direction.IN
  }

  protected open fun buildColumniation(obj: BasicModColumniation, source: DasObject) {
    obj.colNames = buildColumniationRefs(source)
  }

  private fun buildColumniationRefs(source: DasObject): List<String> {
    // Constraints and indexes supply their column lists through collectNames; any other source
    // clears colNames to an empty list.
    if (source is DasConstraint) {
      return collectNames(source.columnsRef)
    }
    else if (source is DasIndex) {
      return collectNames(source.columnsRef)
    }
    else {
      return emptyList()
    }
  }

  protected open fun buildArranged(obj: BasicModArrangedElement, source: DasObject) {
    // Sources without a position get 0.
    obj.position = (source as? DasPositioned)?.position ?: 0
  }

  private fun buildArrangedPos(source: DasObject): Short {
    // Returns the same value buildArranged assigns, 0 for sources without a position.
    return if (source is DasPositioned) source.getPosition() else 0
  }

  protected open fun buildTyped(obj: BasicModTypedElement, source: DasObject) {
    // The data type, default expression and NOT NULL flag all come from DasTypedObject; other
    // sources get UNKNOWN, null and false.
    buildTypedType(obj, source)
    obj.defaultExpression = buildTypedDef(source)
    obj.isNotNull = buildTypedNotNull(source)
  }

  protected open fun buildTypedType(obj: BasicModTypedElement, source: DasObject) {
    obj.dataType = extractType(source)
  }

  protected fun extractType(source: DasObject): DataType {
    return if (source is DasTypedObject) source.dataType else DataType.UNKNOWN
  }

  private fun buildTypedDef(source: DasObject): String? {
    return if (source is DasTypedObject) source.getDefault() else null
  }

  private fun buildTypedNotNull(source: DasObject): Boolean {
    return if (source is DasTypedObject) source.isNotNull else false
  }

  protected open fun buildNamedElement(obj: BasicModNamedElement, source: DasObject) {
    // The name comes through assignName, so a subclass can change how names are taken; the quoted
    // and scripted flags come from DbSqlUtil checks on the same source.
    assignName(obj, source)
    obj.setComment(source.getComment())
    obj.setNameQuoted(DbSqlUtil.isQuoted(source))
    obj.setNameScripted(DbSqlUtil.isSqlObject(source))
  }

  protected open fun assignName(obj: BasicModNamedElement, source: DasObject) {
    obj.name = source.name
  }

  protected open fun buildNamespace(obj: BasicModNamespace, source: DasObject) {
    buildBasicElement(obj, source)
    // Mate namespaces are marked visible whenever they are built; other namespaces keep their
    // visibility.
    if (obj is BasicModMateNamespace) {
      obj.isVisible = true
    }
  }

  /**
   * Visits only direct children, in order, including whitespace and comment elements; a null
   * element means no calls.
   */
  protected fun forEachChild(el: PsiElement?, action: (PsiElement) -> Unit) {
    var tmp = el?.firstChild
    while (tmp != null) {
      action(tmp)
      tmp = tmp.nextSibling
    }
  }

  /**
   * Starts with first itself and then follows nextSibling; a null first means no calls.
   */
  protected fun forEachSibling(first: PsiElement?, action: (PsiElement) -> Unit) {
    var tmp = first
    while (tmp != null) {
      action(tmp)
      tmp = tmp.nextSibling
    }
  }

  /**
   * Returns the first direct child whose node type equals type, or null when there is none or
   * parent is null.
   */
  protected fun findChild(parent: PsiElement?, type: IElementType): PsiElement? {
    var tmp = parent?.firstChild
    while (tmp != null) {
      if (tmp.getElementType() == type) return tmp
      tmp = tmp.nextSibling
    }
    return null
  }

  /**
   * Inline and reified so the type test is done on T itself; the first child that is a T is
   * returned.
   */
  protected inline fun<reified T> findChild(el: PsiElement?): T? {
    var tmp = el?.firstChild
    while (tmp != null) {
      if (tmp is T) return tmp
      tmp = tmp.nextSibling
    }
    return null
  }

  protected fun findChild(el: PsiElement?, action: (PsiElement) -> Boolean): PsiElement? {
    var tmp = el?.firstChild
    while (tmp != null) {
      if (action(tmp)) return tmp
      tmp = tmp.nextSibling
    }
    return null
  }

  /**
   * The extension forms compile to the same JVM signatures as the member overloads, so each gets
   * its own JvmName.
   */
  @JvmName("forEachChildOf")
  protected fun PsiElement?.forEachChild(action: (PsiElement) -> Unit) = forEachChild(this, action)

  @JvmName("findChildOf")
  protected fun PsiElement?.findChild(type: IElementType): PsiElement? = findChild(this, type)

  @JvmName("findChildOf")
  protected fun PsiElement?.findChild(action: (PsiElement) -> Boolean): PsiElement? = findChild(this, action)

  @JvmName("findSiblingOf")
  protected fun PsiElement?.findSibling(type: IElementType): PsiElement? = findSibling(this, type)

  @JvmName("findSiblingOf")
  protected fun PsiElement?.findSibling(action: (PsiElement) -> Boolean): PsiElement? = findSibling(this, action)

  /**
   * The search includes element itself before moving to later siblings; it never looks at earlier
   * siblings or children.
   */
  protected fun findSibling(element: PsiElement?, type: IElementType): PsiElement? {
    var tmp = element
    while (tmp != null) {
      if (tmp.getElementType() == type) return tmp
      tmp = tmp.nextSibling
    }

    return null
  }

  protected fun findSibling(element: PsiElement?, action: (PsiElement) -> Boolean): PsiElement? {
    var tmp = element
    while (tmp != null) {
      if (action(tmp)) return tmp
      tmp = tmp.nextSibling
    }

    return null
  }

  protected fun findString(source: PsiElement?): String? {
    // Looks for a string literal starting at source itself and moving forward through siblings;
    // returns null when none is found.
    val element = findSibling(source, SqlElementTypes.SQL_STRING_LITERAL)
    return (element as? SqlStringLiteralExpressionImpl)?.value
  }

  /**
   * Parses the first numeric literal child as an Int, so 10 gives 10, while 1.5 or 99999999999
   * give null, as does a missing literal.
   */
  protected fun findInt(source: PsiElement?) =
    findChild(source, SqlCompositeElementTypes.SQL_NUMERIC_LITERAL)?.text?.toIntOrNull()

  protected fun PsiElement.extractName(): String? {
    // References give their name, string literals their value, keyword or identifier tokens their
    // raw text; any other element gives null.
    return if (this is SqlReferenceExpressionImpl) name
           else if (this is SqlStringLiteralExpressionImpl) value
           else if (this.getElementType() is SqlKeywordTokenType || this.getElementType() == SqlTokens.SQL_IDENT) this.text
           else null
  }

  /**
   * Null when the element has no AST node.
   */
  protected fun PsiElement.getElementType() = node?.elementType

  @get:JvmName("elementTypeOf")
  protected val PsiElement.elementType: IElementType?
    get() = getElementType()

  /**
   * Wraps the string in a SimpleCompositeText, with ORIGINAL_TEXT as the default kind.
   */
  fun String.asComposite(kind: CompositeText.Kind = CompositeText.Kind.ORIGINAL_TEXT) = SimpleCompositeText(this, kind)

  /**
   * Same result as the extension form; the JvmName keeps the two apart, since both compile to the
   * same JVM signature.
   */
  @JvmName("asCompositeOf")
  fun asComposite(text: String, kind: CompositeText.Kind = CompositeText.Kind.ORIGINAL_TEXT) = text.asComposite(kind)

  /**
   * Plain-call form of the extension extractName, renamed on the JVM for the same signature
   * reason.
   */
  @JvmName("extractNameOf")
  protected fun extractName(element: PsiElement): String? = element.extractName()
}
