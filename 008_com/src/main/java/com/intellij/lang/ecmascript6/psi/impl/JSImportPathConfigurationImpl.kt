/*
 * Supplies the settings that import-path computation reads for one target file: where the import
 * goes, what is imported, the TypeScript config, whether existing imports may be reused,
 * path-mapping behaviour and candidate extensions. The TypeScript config is resolved once at
 * construction. The path-mapping and absolute-path flags are re-read from the code style settings
 * of the place on every call. The TypeScript dialect check picks both the config lookup and the
 * extension list.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.javascript.JSFileReference
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptImportsResolverProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

open class JSImportPathConfigurationImpl constructor(
  private val myPlace: PsiElement,
  private val myElementToImport: PsiElement?,
  private val myFileToImport: VirtualFile,
  private val myUseExistingImports: Boolean = true) : JSImportPathConfiguration {
  
  /**
   * Used when only a file is known: there is no element to import, and existing imports are not
   * reused.
   */
  constructor(place: PsiElement, virtualFile: VirtualFile) : this(place, null, virtualFile, false)
  
  /**
   * Evaluated once, after the constructor parameters are assigned, so later tsconfig changes are
   * not seen by this instance.
   */
  private val myTsConfig: TypeScriptConfig? = config(myPlace)
  
  private fun config(place: PsiElement): TypeScriptConfig? = when {
    // Using originalFile lets a non-physical copy of a file resolve to the config of the file it
    // was copied from.
    DialectDetector.isTypeScript(place) -> TypeScriptConfigUtil.getConfigForPsiFile(place.containingFile.originalFile)
    else -> null
  }
  
  override fun forceExtension(): Boolean = false
  override fun isProcessRootPaths(): Boolean = JSCodeStyleSettings.isUseAbsolutePath(myPlace)
  override fun getFileToImport() = myFileToImport
  override fun getPlace(): PsiElement = myPlace
  override fun getElementToImport(): PsiElement? = myElementToImport
  override fun getTsConfig(): TypeScriptConfig? = myTsConfig
  override fun useExistingImports(): Boolean = myUseExistingImports
  /**
   * Both flags come from one setting: NEVER turns mappings off, DIFFERENT_PATHS turns them on and
   * also asks for relative paths, and any other value turns mappings on without the relative
   * preference.
   */
  override fun usePathMappings(): Boolean = JSCodeStyleSettings.getSettings(myPlace).USE_PATH_MAPPING != JSCodeStyleSettings.PathMappingOption.NEVER
  override fun relativeForSamePathMappings(): Boolean = JSCodeStyleSettings.getSettings(myPlace).USE_PATH_MAPPING == JSCodeStyleSettings.PathMappingOption.DIFFERENT_PATHS
  /**
   * TypeScript places accept every extension the resolver provider knows, with dots; other places
   * use only the implicit JavaScript extensions.
   */
  override fun extensions(): Array<out String> = when {
    DialectDetector.isTypeScript(myPlace) -> {
      TypeScriptImportsResolverProvider.getAllFileExtensionsWithDot().toTypedArray()
    }
    else -> JSFileReference.IMPLICIT_EXTENSIONS
  }
}
