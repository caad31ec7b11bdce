/*
 * Supplies TypeScript's answers to the JavaScript resolve hooks. Most hooks return fixed values:
 * no class lookup by qualified name, no place treated as adequate for an import, a timestamp of
 * -1, and true elsewhere. Real work happens in two places. bindReferenceToElement swaps a
 * reference for a dotted expression when qualification is requested. processGlobalThings feeds
 * global declarations from the TypeScript class resolver to a resolve processor.
 */
package com.intellij.lang.typescript;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flex.JSResolveHelper;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptResolveHelper implements JSResolveHelper {

  /**
   * Always null, so qualified-name class lookups get no result from this helper.
   */
  @Override
  @Nullable
  public PsiElement findClassByQName(final String link, final Project project, final String className, final GlobalSearchScope globalSearchScope) {
    return null;
  }

  @Override
  public boolean importClass(PsiScopeProcessor processor, PsiNamedElement file) {
    return true;
  }

  @Override
  public boolean processPackage(String packageQualifierText, String resolvedName, Processor<VirtualFile> defaultPackageContents, GlobalSearchScope scope, Project project) {
    return true;
  }

  @Override
  public boolean isAdequatePlaceForImport(final PsiElement place) {
    return false;
  }

  @Override
  public boolean resolveTypeNameUsingImports(ResolveProcessor qualifiedTypeName, PsiNamedElement namedElement) {
    return true;
  }

  /**
   * Constant -1 regardless of the element passed.
   */
  @Override
  public long getResolveResultTimestamp(PsiElement fileAvailableInIdea) {
    return -1L;
  }

  /**
   * Acts only when the target element is TypeScript, justMakeQualified is set, and elementRef
   * contains a dot. For example, with elementRef "a.B", an expression a.B is built in ref's
   * context, replaces ref in the parent's AST, and is returned. In every other case ref comes back
   * unchanged.
   */
  @Override
  public JSReferenceExpression bindReferenceToElement(JSReferenceExpression ref, final String elementRef, final String elementQName, boolean justMakeQualified, PsiNamedElement namedElement) {
    if (DialectDetector.isTypeScript(namedElement)) {
      if (justMakeQualified) {
        if (elementRef != null && elementRef.contains(".")) {
          final ASTNode newImportedNameNode = JSChangeUtil.createExpressionWithContext(elementRef, ref);
          ref.getParent().getNode().replaceChild(ref.getNode(), newImportedNameNode);
          // The cast relies on the expression built from elementRef being a reference expression.
          ref = (JSReferenceExpression)newImportedNameNode.getPsi();
        }
      }
    }
    return ref;
  }

  @Override
  public boolean isStrictTypeContext(PsiElement context) {
    return true;
  }

  /**
   * With no processor name, it enumerates all global elements; with a name, it looks up global
   * elements by that qualified name. The result is the AND of every execute call, and the loops
   * never stop early, so each candidate is still offered even after one returns false.
   */
  public static boolean processGlobalThings(com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor processor, ResolveState state, @NotNull PsiElement place) {
    boolean result = true;

    String name = processor.getName();
    Project project = place.getProject();
    if (name == null) {
      // Using the original file makes the own-file check compare against the file that holds the
      // declarations, not a copy of it.
      PsiFile placeOriginalFile = place.getContainingFile().getOriginalFile();

      Collection<JSElement> elements = TypeScriptClassResolver.getInstance().findAllGlobalElements(project, place);
      for (JSElement element : elements) {
        if (element instanceof JSQualifiedNamedElement) {
          PsiElement scopeElement = JSUseScopeProvider.getLexicalScopeOrFile(element);
          // Because && binds tighter than ||, a "declare global" augmentation passes even when it
          // sits in the place's own file. Other elements pass only when their scope is a different
          // file.
          if (scopeElement instanceof PsiFile && !placeOriginalFile.equals(scopeElement) || isGlobalModuleAugmentation(scopeElement)) {
            result &= processor.execute(element, state);
          }
        }
      }
    }
    else {
      Collection<JSQualifiedNamedElement> elements = TypeScriptClassResolver.getInstance().findGlobalElementsByQName(name, place);
      for (JSQualifiedNamedElement element : elements) {
        // Only elements whose namespace is explicitly declared reach the processor in the named
        // case.
        if (element.isNamespaceExplicitlyDeclared()) {
          result &= processor.execute(element, state);
        }
      }
    }

    return result;
  }

  /**
   * Checks whether the scope element is a "declare global" module augmentation.
   */
  public static boolean isGlobalModuleAugmentation(@Nullable PsiElement scopeElement) {
    return scopeElement instanceof TypeScriptModule && ((TypeScriptModule)scopeElement).isGlobalScopeAugmentation();
  }
}
