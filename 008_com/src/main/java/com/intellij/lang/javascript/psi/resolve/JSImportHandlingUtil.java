/*
 * Answers import questions for JavaScript code by handing most of them to the import handler of
 * the element's dialect, obtained through JSDialectSpecificHandlersFactory.forElement. It also
 * decides whether a resolve place may look names up through imports, maps a JSType back to its
 * declarations, and finds an unresolved bare reference on the editor's current line.
 * evaluateImportStatus walks outward over the enclosing structure with a processor that asks the
 * shared ourPsiScopedImportSet which imports supply a name, and classifies the count as none, one
 * or several.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.codeInsight.daemon.impl.CollectHighlightsUtil;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.flex.JSResolveHelper;
import com.intellij.lang.javascript.flex.PsiScopedImportSet;
import com.intellij.lang.javascript.flex.ScopedImportSet;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagValue;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSImportHandlingUtil {

  /**
   * Shared by every EvaluateImportStatusProcessor, which queries it once for each scope visited.
   */
  public static final PsiScopedImportSet ourPsiScopedImportSet = new PsiScopedImportSet();

  @Nullable
  public static String resolveTypeName(@Nullable String className, @NotNull PsiElement context) {
    // A null name returns null without consulting any dialect handler.
    if (className == null) return null;
    JSImportHandler importHandler = JSDialectSpecificHandlersFactory.forElement(context).getImportHandler();
    return importHandler.getQualifiedNameResolvedType(className, context);
  }

  @Nullable
  public static JSImportedElementResolveResult resolveTypeNameUsingImports(@NotNull JSReferenceExpression expr) {
    JSImportHandler importHandler = JSDialectSpecificHandlersFactory.forElement(expr).getImportHandler();
    return importHandler.resolveTypeNameUsingImports(expr);
  }

  public static boolean tryResolveImports(PsiScopeProcessor processor, PsiNamedElement parent, @NotNull PsiElement place) {
    // When imports do not apply here, true is returned without asking the handler, so the
    // processor is given no import candidates.
    if (!isAdequatePlaceForImport(parent, place, processor)) {
      return true;
    }

    JSImportHandler importHandler = JSDialectSpecificHandlersFactory.forElement(parent).getImportHandler();
    return importHandler.importClass(processor, parent);
  }

  public static boolean isAdequatePlaceForImport(PsiNamedElement parent, @NotNull PsiElement place, PsiScopeProcessor processor) {
    PsiFile containingFile = parent.getContainingFile();
    // JS files of any dialect other than ECMAScript L4 never use imports; files that are not
    // JSFile, such as XML, pass this check.
    if ((containingFile instanceof JSFile) && !containingFile.getLanguage().isKindOf(JavaScriptSupportLoader.ECMA_SCRIPT_L4)) {
      return false;
    }
    // A ResolveProcessor can force import lookup and skip every place check below.
    if ((processor instanceof ResolveProcessor) && ((ResolveProcessor)processor).isForceImportsForPlace()) {
      return true;
    }

    // lookup via import is allowed when resolve place is just inside reference chain
    if (place instanceof JSReferenceExpression) {
      PsiElement placeParent = place.getParent();
      // A reference whose parent is not a reference is not inside a chain, so imports are allowed.
      if (!(placeParent instanceof JSReferenceExpression)) return true;

      PsiElement currentParent = JSResolveUtil.getTopReferenceParent(placeParent);

      // Imports are refused when the top of the chain refers to the place itself or sits in a
      // reference list or one of its members.
      return !(JSResolveUtil.isSelfReference(currentParent, place) ||
               currentParent instanceof JSReferenceListMember ||
               currentParent instanceof JSReferenceList);
    }
    else if (place instanceof JSDocTagValue ||
             place instanceof JSAttributeNameValuePair ||
             place instanceof XmlAttributeValue ||
             place instanceof XmlTag ||
             place instanceof JSFile) {

      return true;
    }
    // Any other kind of place is allowed only if at least one registered helper accepts it; with
    // no helpers registered the answer is false.
    return isAdequatePlaceForImportViaHelper(place);
  }

  private static boolean isAdequatePlaceForImportViaHelper(PsiElement place) {
    for (JSResolveHelper helper : JSResolveHelper.EP_NAME.getExtensionList()) {
      if (helper.isAdequatePlaceForImport(place)) return true;
    }
    return false;
  }

  public static ImportStatus evaluateImportStatus(final String newName, final PsiElement context) {
    // walkOverStructure passes each enclosing named element to process, which updates the status;
    // if nothing matches, the result stays ABSENT.
    EvaluateImportStatusProcessor statusProcessor = new EvaluateImportStatusProcessor(newName);
    JSResolveUtil.walkOverStructure(context, statusProcessor);
    return statusProcessor.myStatus.get();
  }

  @Nullable
  private static JSResolvableType asResolvableType(@NotNull JSType type, @NotNull PsiElement resolveContext) {
    // Direct resolution is used only when the type's source element is this exact context; a
    // generic type is first unwrapped to its base type.
    if (type.getSourceElement() != resolveContext) return null;
    if (type instanceof JSGenericTypeImpl) type = ((JSGenericTypeImpl)type).getType();
    if (type instanceof JSResolvableType) return ((JSResolvableType)type);
    return null;
  }

  @NotNull
  public static Collection<? extends PsiElement> resolveElementsByType(@NotNull JSType type, @NotNull PsiElement resolveContext) {
    JSResolvableType resolvableType = asResolvableType(type, resolveContext);
    if (resolvableType != null) {
      return resolvableType.resolveType().getDeclarations();
    }
    // Otherwise the type is resolved by its qualified name; a nameless record type used as a class
    // expression resolves to that expression itself.
    String qName = JSTypeUtils.getQualifiedNameMatchingType(type, false);

    if (qName == null) {
      if ((type instanceof JSRecordType) && (resolveContext instanceof JSClassExpression)) {
        return ContainerUtil.createMaybeSingletonList(resolveContext);
      }
      return Collections.emptyList();
    }
    JSTypeResolveResult resolveResult =
      JSDialectSpecificHandlersFactory.forElement(resolveContext).getImportHandler().resolveTypeName(qName, resolveContext);
    return resolveResult.getElements();
  }

  @Nullable
  public static JSReferenceExpression findUnresolvedReferenceExpression(@NotNull Editor editor, @NotNull PsiFile file, int offset) {
    Document document = editor.getDocument();

    // The whole line holding the offset is searched, so the result may lie anywhere on that line,
    // not only at the offset.
    int lineNumber = document.getLineNumber(offset);
    int startOffset = document.getLineStartOffset(lineNumber);
    int endOffset = document.getLineEndOffset(lineNumber);
    List<PsiElement> elements = CollectHighlightsUtil.getElementsInRange(file, startOffset, endOffset);
    for (PsiElement element : elements) {
      // Returns the first element in the list that has no qualifier and zero resolve results; null
      // if no element matches.
      if (element instanceof JSReferenceExpression &&
          (((JSReferenceExpression)element).getQualifier() == null) &&
          ((JSReferenceExpression)element).multiResolve(false).length == 0) {
        return (JSReferenceExpression)element;
      }
    }

    return null;
  }

  public enum ImportStatus {
    ABSENT,
    UNIQUE,
    MULTIPLE
  }

  private static class EvaluateImportStatusProcessor implements Processor<PsiNamedElement>,
                                                                ScopedImportSet.ImportProcessor<Object> {
    private final String myNewName;
    /**
     * Moves only forward, ABSENT to UNIQUE to MULTIPLE, and never back.
     */
    private final Ref<ImportStatus> myStatus = new Ref<>(ImportStatus.ABSENT);

    EvaluateImportStatusProcessor(final String newName) {
      myNewName = newName;
    }

    @Override
    public boolean process(final PsiNamedElement context) {
      // Imports at this scope are counted before the stop checks, so imports declared at the
      // package statement are still counted.
      ourPsiScopedImportSet.process(myNewName, null, context, this);
      if (context instanceof JSPackageStatement) return false; // stop walking at the package level
      // Returning false ends the walk, which happens at the package or as soon as one import has
      // been found in an inner scope.
      return myStatus.get() == ImportStatus.ABSENT;
    }

    @Override
    public Object process(@NotNull String referenceName, @NotNull ScopedImportSet.ImportProcessor.ImportInfo info, @NotNull PsiNamedElement scope) {
      // A star import counts only if a class with the derived qualified name exists; explicit
      // imports always count.
      if (info.starImport) {
        final PsiElement clazz =
          JSDialectSpecificHandlersFactory.forElement(scope).getClassResolver().findClassByQName(info.getQNameToSearch(referenceName), scope);
        if (clazz == null) {
          return null;
        }
      }

      ImportStatus status = myStatus.get();
      if (status == ImportStatus.ABSENT) {
        myStatus.set(ImportStatus.UNIQUE);
      } else if (status == ImportStatus.UNIQUE) {
        myStatus.set(ImportStatus.MULTIPLE);
      }

      return null;
    }
  }
}
