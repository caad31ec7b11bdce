package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves the names of types and namespaces from a place: first the declarations visible there (with the imports,
 * followed to what they import; global ones, as a script's, followed by those of the name in the declaration files, as the
 * library's), then the global declarations of the qualified name.
 */
public class JSImportHandler {
  /**
   * The constructor is protected, but getInstance always hands out this one object.
   */
  private static final JSImportHandler INSTANCE = new JSImportHandler();

  protected JSImportHandler() {
  }

  @NotNull
  public static JSImportHandler getInstance() {
    return INSTANCE;
  }

  @NotNull
  public JSTypeResolveResult resolveTypeName(@NotNull String name, @NotNull PsiElement context) {
    return resolveName(name, context);
  }

  /**
   * The declarations of the name of a type or a value used as a type ("typeof x" aside), from the place.
   */
  @NotNull
  public JSTypeResolveResult resolveMainElementName(@NotNull String name, @NotNull PsiElement context, @NotNull JSContext staticOrInstance) {
    return resolveName(name, context);
  }

  @NotNull
  public JSTypeResolveResult resolveName(@NotNull String name, @NotNull PsiElement context) {
    // Only simple names are looked up locally; a qualified name such as "a.B" goes straight to the
    // global lookup.
    int dot = name.indexOf('.');
    if (dot < 0) {
      List<PsiElement> local = new ArrayList<>();
      for (PsiElement element : JSStubBasedPsiTreeUtil.resolveLocallyWithMergedResults(name, context)) {
        // An import or export specifier is replaced by what it leads to. Invalid results and
        // results without an element are dropped, so an unresolved import adds nothing.
        ResolveResult[] imported = ResolveResultSink.resolveImportExportSpecifiers(element);
        if (imported != null) {
          for (ResolveResult result : imported) {
            if (result.isValidResult() && result.getElement() != null) local.add(result.getElement());
          }
        }
        else {
          local.add(element);
        }
      }
      if (!local.isEmpty()) {
        // The first local declaration alone decides the returned qualified name and whether
        // declaration files are searched.
        PsiElement first = local.get(0);
        String qualifiedName = first instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)first).getQualifiedName() : null;
        if (first instanceof JSQualifiedNamedElement && JSPsiImplUtils.isGlobalDeclaration((JSQualifiedNamedElement)first)) {
          // For a global declaration, declarations of the name from definition files follow the
          // local ones, without repeats.
          for (PsiElement element : JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(name, context)) {
            if (!local.contains(element) && TypeScriptUtil.isDefinitionFile(element.getContainingFile())) local.add(element);
          }
        }
        // Falls back to the name as written when the first declaration has no qualified name.
        return new JSTypeResolveResult(qualifiedName != null ? qualifiedName : name, local);
      }
    }
    // Also reached for a simple name when the local lookup found nothing.
    List<PsiElement> global = new ArrayList<>(JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(name, context));
    return new JSTypeResolveResult(name, global);
  }

  /**
   * The declarations a type name written at the place stands for.
   */
  @NotNull
  public Collection<? extends PsiElement> resolveObjectOrTypeName(@NotNull String typeName, @NotNull PsiElement context) {
    return resolveTypeName(typeName, context).getElements();
  }

  /**
   * The qualified name a type name written at the place stands for.
   */
  @Nullable
  public String getQualifiedNameResolvedType(@NotNull String name, @NotNull PsiElement context) {
    return resolveTypeName(name, context).getQualifiedName();
  }

  /**
   * The declaration an ActionScript import makes of the reference's name; null where there are no such imports.
   */
  @Nullable
  public JSImportedElementResolveResult resolveTypeNameUsingImports(@NotNull JSReferenceExpression expression) {
    return null;
  }

  /**
   * Passes the declarations the ActionScript imports of the scope bring to the processor.
   *
   * @return false when the processor stopped
   */
  public boolean importClass(@NotNull PsiScopeProcessor processor, @NotNull PsiNamedElement scope) {
    return true;
  }
}
