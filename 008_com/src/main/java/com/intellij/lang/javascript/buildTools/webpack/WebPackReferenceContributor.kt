/*
 * Resolves module path strings in JavaScript code against the project's webpack configuration, and
 * builds import paths that follow it. Resolution goes through getAllReferences: it reads the
 * current config, tries resolve.alias mappings first, and falls back to a soft file reference set
 * whose directory contexts come from resolve.roots and module directories. getRootContexts is
 * shared by reference resolution and by getModuleInfo. getModuleInfo tries alias mappings first,
 * then the shortest path within a root context when absolute paths are preferred. The companion
 * flag assertOnEmptyConfig makes getAllReferences throw on an empty config instead of returning
 * nothing.
 */
package com.intellij.lang.javascript.buildTools.webpack

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.javascript.JSFileReference
import com.intellij.javascript.JSModuleBaseReference
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.frameworks.amd.JSModuleReference
import com.intellij.lang.javascript.frameworks.modules.JSModuleFileReferenceSet
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil
import com.intellij.lang.javascript.modules.JSModuleNameInfo
import com.intellij.lang.javascript.modules.JSModuleNameInfoImpl
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.psi.util.PsiUtilCore

class WebPackReferenceContributor : JSModuleReferenceContributor {

  override fun getCommonJSModuleReferences(unquotedEscapedText: String,
                                           host: PsiElement,
                                           offset: Int,
                                           provider: PsiReferenceProvider?): Array<PsiReference> {
    // CommonJS strings take the same route as getAllReferences, so require calls and imports
    // resolve the same way.
    return getAllReferences(unquotedEscapedText, host, offset, provider)
  }

  /**
   * Result order is each existing resolve.roots path, then module directories in config order. An
   * absolute module directory is looked up as is. Outside unit-test mode, a relative one is
   * searched in every ancestor of the host file that lies in project content. Entries that do not
   * exist are dropped.
   */
  private fun getRootContexts(project: Project, config: WebPackConfig, host: PsiElement): List<VirtualFile> {
    // A host with no backing virtual file has nothing to search relative to, so it gets no
    // contexts.
    val contextFile = PsiUtilCore.getVirtualFile(host) ?: return emptyList()
    val fileIndex = ProjectRootManager.getInstance(project).fileIndex
    val vfs = contextFile.fileSystem
    return config.resolve.roots.mapNotNull { vfs.findFileByPath(it) } +
           config.resolve.anyModules().flatMap { dir ->
             when {
               FileUtil.isAbsolute(dir) -> arrayListOf(vfs.findFileByPath(dir))
               !ApplicationManager.getApplication().isUnitTestMode -> relativeModuleDirs(fileIndex, contextFile, dir)
               else -> arrayListOf(vfs.findFileByPath(dir))
             }
           }.filterNotNull()
  }

  /**
   * Climbs from the file's parent while the parent is project content, resolving dir under each
   * ancestor, nearest first. Example: for /p/src/a.js with content root /p and dir "node_modules",
   * the result is /p/src/node_modules then /p/node_modules. Missing directories appear as nulls,
   * which the caller filters out.
   */
  private fun relativeModuleDirs(index: ProjectFileIndex, contextFile: VirtualFile, dir: String): ArrayList<VirtualFile?> {
    var context: VirtualFile? = contextFile
    val result = arrayListOf<VirtualFile?>()
    while (context!!.parent != null && index.isInContent(context.parent)) {
      context = context.parent
      result.add(context.findFileByRelativePath(dir))
    }
    return result
  }

  private fun getAliasedReferences(unquotedRefText: String, host: PsiElement, offset: Int, provider: PsiReferenceProvider?,
                                   config: WebPackConfig): Collection<PsiReference> {
    // No alias matches the text, so the caller falls back to plain webpack references.
    val mappingPaths = getMappingPaths(unquotedRefText, config.resolve.alias) ?: return emptyList()
    val mappings = mappingPaths.mappings
    // The result is exact when the matched substitution cannot be used as a prefix, or when the
    // text equals its name. Only one of the two lists below is filled.
    val isExactReference = !mappingPaths.canStartWith() || mappingPaths.mappedName == unquotedRefText
    val project = host.project
    val rootContexts = getRootContexts(project, config, host)
    val converted = convertPaths(mappings, rootContexts)
    // A matched alias whose target yields no path produces no references, which also lets the
    // caller fall back.
    if(converted.isEmpty()) return emptyList()

    val exactReference = if (isExactReference) converted else emptyList()
    val aliasedReference = if (isExactReference) emptyList() else converted

    val extensions = mergeWithDefaultExtensions(config)

    val helper = WebPackReferenceContributorGetAliasedReferencesClosure(extensions, unquotedRefText, host, offset, provider, unquotedRefText, host, offset, provider)
    return helper.getAliasedAndExactReferences(mappingPaths, aliasedReference, exactReference)
  }

  /**
   * Configured extensions come first, so they are tried before the implicit ones. For example,
   * [".vue"] becomes ".vue" followed by IMPLICIT_EXTENSIONS. An empty config list gives the
   * implicit list alone.
   */
  private fun mergeWithDefaultExtensions(config: WebPackConfig): Array<String> {
    val extensions = config.extensions()
    return when {
      extensions.isEmpty() -> JSFileReference.IMPLICIT_EXTENSIONS
      else -> extensions.toTypedArray().plus(JSFileReference.IMPLICIT_EXTENSIONS)
    }
  }

  /**
   * Without root contexts the alias targets are kept as written. With root contexts, only the
   * first target is used, and it is rewritten once per context.
   */
  private fun convertPaths(mappings: Collection<String>, rootContexts: Collection<VirtualFile>): Collection<String> =
    when {
      rootContexts.isEmpty() -> mappings
      else ->
        mappings.firstOrNull()?.let { firstMapping -> getMappingPath(firstMapping, rootContexts) } ?: emptyList()
    }

  /**
   * Each root context yields one path for the mapping, and toSet collapses contexts that give the
   * same path.
   */
  private fun getMappingPath(firstMapping: String, rootContexts: Collection<VirtualFile>) =
    rootContexts
      .map { JSPathMappingsUtil.getStringPathRelativeBaseUrlOrSelfIfAbsolute(it, firstMapping) }
      .toSet()

  /**
   * Takes the substitution chosen by findMaxElementByPaths, or null when none is found.
   */
  private fun getMappingPaths(unquotedRefText: String, aliases: Map<String, String>) = JSPathMappingsUtil
    .findMaxElementByPaths(unquotedRefText, convertToSubstitutors(aliases))?.first

  private fun convertToSubstitutors(aliases: Map<String, String>): List<JSModulePathSubstitution> =
    aliases.entries
      .map {
        // Following webpack's alias syntax, a key ending in "$" marks an exact-only alias, and
        // that flag goes to the substitution.
        val exact = it.key.endsWith("$")
        WebPackReferenceContributorConvertToSubstitutorsClosure1x1(exact, it)
      }

  override fun getAllReferences(unquotedEscapedText: String, host: PsiElement, offset: Int,
                                provider: PsiReferenceProvider?): Array<PsiReference> {
    val config = WebPackConfigManager.instance(host.project).config()
    if (config.isEmpty()) {
      // With this flag set, an empty config is treated as a broken invariant instead of silently
      // giving no references.
      if(assertOnEmptyConfig) {
        throw AssertionError("Config must be not empty")
      }
      return emptyArray()
    }

    // Aliases take precedence. Simple references are built only when no alias produced any.
    if (config.resolve.alias.isNotEmpty()) {
      val aliasedReferences = getAliasedReferences(unquotedEscapedText, host, offset, provider, config)
      if (aliasedReferences.isNotEmpty()) return aliasedReferences.toTypedArray()
    }
    val extensions = config.extensions()
    val isRelative = JSModuleFileReferenceSet.isRelative(unquotedEscapedText)
    // A relative path with no roots and no configured extensions would resolve no differently than
    // by default, so this contributor adds nothing.
    if (isRelative && config.isEmptyRoots() && extensions.isEmpty() ) {
      return emptyArray()
    }
    // Kotlin arrays are invariant, so the FileReference array needs an unchecked cast to be
    // returned as PsiReference.
    @Suppress("UNCHECKED_CAST")
    return getSimpleWebpackReferences(unquotedEscapedText, host, offset, provider, config, extensions) as Array<PsiReference>
  }

  private fun getSimpleWebpackReferences(unquotedRefText: String, host: PsiElement, offset: Int,
                                         provider: PsiReferenceProvider?,
                                         config: WebPackConfig, definedExtensions: List<String>): Array<FileReference> {
    val isEmptyRoots = config.isEmptyRoots()
    // With no roots, only the configured extensions are applied, and that list may be empty. With
    // roots, the configured extensions are merged with the implicit ones.
    val extensions = when {
      isEmptyRoots -> definedExtensions.toTypedArray()
      else -> mergeWithDefaultExtensions(config)
    }
    val moduleFileRefSet = object : JSModuleFileReferenceSet(unquotedRefText, host, offset, provider, null) {
      override fun getContextByFileSystemItem(file: PsiFileSystemItem): Collection<PsiFileSystemItem> {
        // Without roots the set keeps its default contexts. Otherwise each root context becomes a
        // search directory, and the module-directory walk starts from the given file.
        if (isEmptyRoots) {
          return super.getContextByFileSystemItem(file)
        }
        val psiManager = PsiManager.getInstance(file.project)
        val rootContexts = getRootContexts(host.project, config, file)
        return rootContexts.mapNotNull { psiDirectory(psiManager, it) }
      }

      // Soft, so an unresolved webpack path is not reported as an error.
      override fun isSoft(): Boolean {
        return true
      }

      override fun createFileReference(range: TextRange, index: Int, text: String): FileReference {
        return this@WebPackReferenceContributor.createFileReference(text, index, range, this, extensions, isSoft(), config)
      }
    }
    return moduleFileRefSet.allReferences
  }

  /**
   * Each path segment becomes a WebPackReferenceContributorCreateFileReferenceClosure carrying its
   * text, index, range, owning set, extensions, softness and the config.
   */
  private fun createFileReference(text: String, index: Int, range: TextRange,
                                  set: JSModuleFileReferenceSet, extensions: Array<String>,
                                  soft: Boolean, config:WebPackConfig): JSModuleReference {
    return WebPackReferenceContributorCreateFileReferenceClosure(
      this, text, config, index, range, set, extensions, soft,
      text, index, range, set, extensions, null, soft
    )
  }

  /**
   * Gives one completion item per alias. The key loses its trailing "$" (for example "vue$" shows
   * as "vue"), and its target appears as greyed type text.
   */
  internal fun getAliasCandidates(config: WebPackConfig): List<LookupElementBuilder> {
    return config.resolve.alias.entries
      .map {
        val key = StringUtil.trimEnd(it.key, '$')
        LookupElementBuilder.create(key)
          .withIcon(AllIcons.Ide.Link)
          .withPresentableText(key)
          .withTypeText(it.value, true)
      }
  }

  private fun psiDirectory(psiManager: PsiManager, file: VirtualFile?): PsiDirectory? {
    return file?.let { psiManager.findDirectory(it) }
  }

  companion object {
    val instance = WebPackReferenceContributor()
    /**
     * Volatile, so a value set on one thread is seen by threads that resolve references.
     */
    @Volatile var assertOnEmptyConfig: Boolean = false
  }

  override fun isApplicable(host: PsiElement): Boolean {
    // Applies only outside TypeScript, and only when the project has a non-empty webpack config.
    return !DialectDetector.isTypeScript(host) && !WebPackConfigManager.instance(host.project).config().isEmpty()
  }

  override fun getModuleInfo(configuration: JSImportPathConfiguration, moduleFileOrDirectory: VirtualFile,
                             resolvedModuleFile: VirtualFile): JSModuleNameInfo? {
    val config = WebPackConfigManager.instance(configuration.project).config()
    if (config.isEmpty()) return null
    val aliases = config.resolve.alias
    val place = configuration.place
    val forceExtension = configuration.forceExtension()
    val extensions = config.extensions()
    if (aliases.isNotEmpty()) {
      val substitutors = convertToSubstitutors(aliases)

      // Alias-based import paths are built only when there is at least one root context to resolve
      // them against.
      val rootContexts = getRootContexts(configuration.project, config, place)
      if (rootContexts.isNotEmpty()) {
        // The builder sees webpack's extensions in place of the caller's, unless none are
        // configured.
        val mergedConfiguration = OverrideExtensionsConfiguration(configuration, extensions)
        val info = JSImportPathBuilder.createBuilder(mergedConfiguration).resolveMappingsForBaseUrl(rootContexts, substitutors)
        if (info != null) return info
      }
    }

    // Unlike mergeWithDefaultExtensions, a configured extension list here replaces the implicit
    // ones rather than extending them.
    val effectiveExtensions = if (extensions.isEmpty()) JSModuleReference.IMPLICIT_EXTENSIONS
    else extensions.toTypedArray()
    return getPathUsingRootContext(config, place, forceExtension, moduleFileOrDirectory, resolvedModuleFile, effectiveExtensions)
  }

  /**
   * Delegates every setting to base except extensions, which become the webpack list when that
   * list is non-empty.
   */
  class OverrideExtensionsConfiguration(val base: JSImportPathConfiguration,
                                        val extensions: List<String>) : JSImportPathConfiguration {
    override fun extensions() = if (extensions.isEmpty()) base.extensions() else extensions.toTypedArray()

    override fun forceExtension(): Boolean {
      return base.forceExtension()
    }

    override fun getElementToImport(): PsiElement? {
      return base.elementToImport
    }

    override fun getFileToImport(): VirtualFile {
      return base.fileToImport
    }

    override fun getPlace(): PsiElement {
      return base.place
    }

    override fun getTsConfig(): TypeScriptConfig? {
      return base.tsConfig
    }

    override fun isProcessRootPaths(): Boolean {
      return base.isProcessRootPaths
    }

    override fun relativeForSamePathMappings(): Boolean {
      return base.relativeForSamePathMappings()
    }

    override fun useExistingImports(): Boolean {
      return base.useExistingImports()
    }

    override fun usePathMappings(): Boolean {
      return base.usePathMappings()
    }

  }
  /**
   * Gives a root-relative import path only when code style asks for absolute paths. It picks the
   * shortest path to the module within any root context, and returns null if none is found.
   */
  private fun getPathUsingRootContext(config: WebPackConfig, context: PsiElement, forceExtension: Boolean,
                                      moduleFileOrDirectory: VirtualFile, resolvedModuleFile: VirtualFile,
                                      effectiveExtensions: Array<String>): JSModuleNameInfo? {
    val absolutePath = JSCodeStyleSettings.isUseAbsolutePath(context)
    if (!absolutePath) return null

    val rootContexts = getRootContexts(context.project, config, context)
    if (rootContexts.isEmpty()) return null
    val result = JSFileReferencesUtil.getShortestPathInContexts(moduleFileOrDirectory, rootContexts, false) ?: return null
    return JSModuleNameInfoImpl(result, moduleFileOrDirectory, resolvedModuleFile, context, effectiveExtensions, forceExtension)
  }

  /**
   * Uses the same weight as path-mapping module references.
   */
  override fun getDefaultWeight(): Int = JSModuleBaseReference.ModuleTypes.PATH_MAPPING.weight()

}
