package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

/**
 * What a dialect with imports and packages adds to resolve (registered as "JavaScript.resolveHelper").
 */
public interface JSResolveHelper {
  /**
   * Implementations register as extensions under this name in the plugin descriptor.
   */
  ExtensionPointName<JSResolveHelper> EP_NAME = ExtensionPointName.create("JavaScript.resolveHelper");

  /** The class of the qualified name the link stands for, or null. */
  PsiElement findClassByQName(String link, Project project, String className, GlobalSearchScope globalSearchScope);

  /** Gives the processor what the file imports; false to stop. */
  boolean importClass(PsiScopeProcessor processor, PsiNamedElement file);

  /** Gives the package's contents to the processor; false to stop. */
  boolean processPackage(String packageQualifierText, String resolvedName, Processor<VirtualFile> defaultPackageContents,
                         GlobalSearchScope scope, Project project);

  boolean isAdequatePlaceForImport(PsiElement place);

  /** Resolves a type name through the imports of the named element; false to stop. */
  boolean resolveTypeNameUsingImports(ResolveProcessor qualifiedTypeName, PsiNamedElement namedElement);

  /** The time stamp of a resolve result in the file, or -1. */
  long getResolveResultTimestamp(PsiElement fileAvailableInIdea);

  JSReferenceExpression bindReferenceToElement(JSReferenceExpression ref, String elementRef, String elementQName, boolean justMakeQualified,
                                               PsiNamedElement namedElement);

  boolean isStrictTypeContext(PsiElement context);
}
