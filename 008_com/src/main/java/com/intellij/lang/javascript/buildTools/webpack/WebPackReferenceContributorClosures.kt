package com.intellij.lang.javascript.buildTools.webpack

import com.intellij.lang.javascript.frameworks.amd.JSModuleReference
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider

/** An alias of a webpack configuration as a path mapping: its name (less the "$" of an exact one) to its path. */
class WebPackReferenceContributorConvertToSubstitutorsClosure1x1(private val exact: Boolean,
                                                               private val entry: Map.Entry<String, String>) : JSModulePathSubstitution {
  /**
   * Every trailing "$" is removed, e.g. "vue$" gives the pattern "vue".
   */
  override fun getPattern(): String = entry.key.trimEnd('$')

  /**
   * Only a non-exact alias matches names that go on after it: "utils" also matches "utils/date",
   * while "utils$" matches only "utils".
   */
  override fun canStartWith(): Boolean = !exact

  override fun getMappings(): Collection<String> = listOf(entry.value)
}

/**
 * The references of a module name that starts with an alias: the whole name to the alias's target where the name is the alias
 * (or an exact alias), else the alias to its target folders and the rest of the name to the paths below them.
 */
class WebPackReferenceContributorGetAliasedReferencesClosure(private val extensions: Array<String>,
                                                            private val unquotedRefText: String,
                                                            private val host: PsiElement,
                                                            private val offset: Int,
                                                            private val provider: PsiReferenceProvider?,
                                                            text: String, element: PsiElement, startInElement: Int,
                                                            referenceProvider: PsiReferenceProvider?) {
  fun getAliasedAndExactReferences(mapping: JSModulePathSubstitution,
                                   aliased: Collection<String>,
                                   exact: Collection<String>): Collection<PsiReference> {
    // An exact match gets one reference over the whole name. All ranges are relative to the host,
    // starting at offset.
    if (exact.isNotEmpty()) {
      return listOf(JSExactFileReference(host, TextRange(offset, offset + unquotedRefText.length), exact, extensions))
    }
    val name = mapping.mappedName
    val result = ArrayList<PsiReference>()
    // This reference covers only the alias part of the name, resolved to the alias targets
    // themselves, with no extensions tried.
    result.add(JSExactFileReference(host, TextRange(offset, offset + name.length), aliased, null))
    var start = name.length
    // One "/" after the alias is skipped: with the alias "@", the name "@/components/x" leaves the
    // rest "components/x" at offset + 2.
    if (start < unquotedRefText.length && unquotedRefText[start] == '/') start++
    val rest = unquotedRefText.substring(start)
    // The name is the alias alone, so it has nothing below it to resolve.
    if (rest.isEmpty()) return result
    val psiManager = PsiManager.getInstance(host.project)
    // Only targets that exist as local folders serve as contexts. A target that is a file
    // contributes no context for the rest of the name.
    val folders = aliased.mapNotNull { LocalFileSystem.getInstance().findFileByPath(it) }.filter { it.isDirectory }
      .mapNotNull { psiManager.findDirectory(it) }
    val set = object : JSModuleFileReferenceSet(rest, host, offset + start, provider, null) {
      override fun getDefaultContexts(): Collection<PsiFileSystemItem> = folders

      // Soft, so a rest that resolves under none of the folders is not reported as unresolved.
      override fun isSoft(): Boolean = true

      override fun createFileReference(range: TextRange, index: Int, text: String) =
        JSModuleReference(text, index, range, this, extensions, null, true)
    }
    result.addAll(set.allReferences)
    return result
  }
}

/** A path component of a name webpack resolves; the first one also offers the aliases. */
class WebPackReferenceContributorCreateFileReferenceClosure(private val contributor: WebPackReferenceContributor,
                                                           private val refText: String,
                                                           private val config: WebPackConfig,
                                                           private val refIndex: Int,
                                                           refRange: TextRange,
                                                           refSet: JSModuleFileReferenceSet,
                                                           refExtensions: Array<String>,
                                                           refSoft: Boolean,
                                                           text: String, index: Int, range: TextRange, set: JSModuleFileReferenceSet,
                                                           extensions: Array<String>, templateName: String?, soft: Boolean)
  : JSModuleReference(text, index, range, set, extensions, templateName, soft) {
  override fun getVariants(): Array<Any> {
    val variants = super.getVariants()
    // Aliases are offered only in the first component, since only the start of a name can be an
    // alias.
    return if (refIndex == 0) (variants.toList() + contributor.getAliasCandidates(config)).toTypedArray() else variants
  }
}
