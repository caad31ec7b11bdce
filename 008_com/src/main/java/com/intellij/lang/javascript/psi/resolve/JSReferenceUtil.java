/*
 * Decides whether a JavaScript-family reference points at a given target element, and whether a
 * reference resolves validly at all. isReferenceTo first derives a comparable name from the
 * target's kind and rejects a case-insensitive name mismatch. It then multi-resolves the reference
 * and walks the results. Before comparing each result with the target by equivalence, class
 * hierarchy, overloads or file membership, it unwraps proxies, destructuring shorthands and
 * offset-based implicit elements. The private helpers serve only isReferenceTo, while
 * hasValidResolveResult stands apart from it.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference;
import com.intellij.lang.javascript.psi.impl.JSOffsetBasedImplicitElement;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitMemberForComputedProperty;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectoryContainer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.css.CssClass;
import com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSReferenceUtil {
  /**
   * Returns false for any target kind it cannot name. It returns true without comparing elements
   * when the resolver reports too many candidates. Otherwise it needs some single resolve result
   * to correspond to _element.
   */
  public static boolean isReferenceTo(@NotNull PsiPolyVariantReference reference, @Nullable String referencedName, @NotNull PsiElement _element) {
    // Computed-property members match by equal name and by sharing the very same explicit element
    // (identity, not equivalence). On this path referencedName is never checked.
    if (_element instanceof TypeScriptImplicitMemberForComputedProperty) {
      TypeScriptImplicitMemberForComputedProperty prop = (TypeScriptImplicitMemberForComputedProperty) _element;
      ResolveResult[] resolveResults = reference.multiResolve(false);
      return Arrays.stream(resolveResults).anyMatch(r -> r.getElement() instanceof TypeScriptImplicitMemberForComputedProperty
                                                        && ((TypeScriptImplicitMemberForComputedProperty)r.getElement()).getName()
                                                          .equals(prop.getName())
                                                        && ((TypeScriptImplicitMemberForComputedProperty)r.getElement()).getExplicitElement() == prop.getExplicitElement());
    }
    if (_element instanceof TypeScriptProxyImplicitElement) {
      // A proxy target is replaced by the element it stands for, and the whole check restarts on
      // that element.
      return isReferenceTo(reference, referencedName, ((TypeScriptProxyImplicitElement)_element).getExplicitElement());
    }
    String elementName;
    // Set only for non-TypeScript named elements inside library source files. Later, each resolved
    // element is swapped for its navigation element before it is compared.
    boolean processingSourceRefFromLibrary = false;
    if (_element instanceof JSImplicitElement) {
      elementName = ((JSImplicitElement) _element).getName();
    }
    else if (_element instanceof ES6ExportDefaultAssignment) {
      // A default-export assignment carries no name of its own, so it is matched under the name
      // "default".
      elementName = "default";
    }
    else if (_element instanceof JSNamedElement) {
      elementName = ((PsiNamedElement)_element).getName();

      final PsiFile file = _element.getContainingFile();
      // Files without a virtual file cannot be looked up in the project index, so they skip the
      // library-source check.
      if (file != null && file.getVirtualFile() != null &&
          !(DialectDetector.isTypeScript(_element))) {
        final ProjectFileIndex index = ProjectRootManager.getInstance(file.getProject()).getFileIndex();

        if (index.isInLibrarySource(file.getVirtualFile())) {
          processingSourceRefFromLibrary = true;
        }
      }
    } else if (_element instanceof XmlAttributeValue) {
      elementName = ((XmlAttributeValue)_element).getValue();
    } else if (_element instanceof PsiFile) {
      final VirtualFile virtualFile = ((PsiFile)_element).getVirtualFile();
      // A file is named without its extension, so "utils.js" is matched as "utils".
      elementName = virtualFile != null ? virtualFile.getNameWithoutExtension() :null;
    } else if (_element instanceof PsiDirectoryContainer) {
      elementName = ((PsiNamedElement)_element).getName();
    } else if (_element instanceof JSNamedElementBase) {
      elementName = ((JSNamedElementBase)_element).getName();
    }
    else if (_element instanceof PsiNamedElement &&
               "JAVA".equals(_element.getLanguage().getID()) &&
               DialectDetector.languageDialectOfElement(reference.getElement()) == JavaScriptSupportLoader.NASHORN_JS
      ) {
      // Java named elements count only when the reference itself sits in Nashorn JavaScript.
      elementName = ((PsiNamedElement)_element).getName();
    } else if (_element instanceof CssClass) {
      String className = ((CssClass)_element).getName();
      // CSS class names are compared after kebabToCamelCase, so a camel-case reference can match a
      // kebab-case class.
      elementName = className != null ? CssClass.kebabToCamelCase(className) : className;
    } else if (_element instanceof JsonProperty) {
      elementName = ((JsonProperty)_element).getName();
    }
    else {
      // No name can be derived for any other kind of target, so it is never a reference target
      // here.
      return false;
    }

    // This cheap case-insensitive name test runs before the costly multiResolve, so most
    // non-matching targets are rejected early.
    if (!Comparing.equal(referencedName, elementName, true)) return false;

    ResolveResult[] resolveResults = reference.multiResolve(false);
    // Ambiguous resolution is treated as a possible hit rather than a miss.
    if (JSResolveResult.isTooManyCandidatesResult(resolveResults)) return true;
    // Implicit targets are decided only by direct equivalence in checkImplicitElement; the richer
    // rules below never apply to them.
    if (_element instanceof JSImplicitElement) return checkImplicitElement(_element, resolveResults);

    // In ActionScript, invalid results on dynamic classes and all results on '*'-typed qualifiers are skipped
    boolean skipDynamicResults = false;
    // Set when an ActionScript qualifier is typed "*". The flag then makes every result be
    // skipped, so the method returns false.
    boolean skipAnyResults = false;
    // Ensures the qualifier and class analysis runs once, on the first result, and is reused for
    // the rest.
    boolean skipDynamicResultsCalculated = false;
    for (ResolveResult r : resolveResults) {
      // Once the flags are calculated, this block is re-entered only when a skip flag is set. The
      // reference must be a JSReferenceExpression because it is cast to the implementation class
      // below.
      if ((!skipDynamicResultsCalculated || skipDynamicResults || skipAnyResults) && reference instanceof JSReferenceExpression) {
        if (!skipDynamicResultsCalculated) {
          PsiFile file = reference.getElement().getContainingFile();
          // Only ECMA_SCRIPT_L4 files get the dynamic-class handling, which matches the comment
          // above.
          if (file.getLanguage() == JavaScriptSupportLoader.ECMA_SCRIPT_L4) {
            JSClass jsClass = null;
            JSExpression qualifier = ((JSReferenceExpressionImpl)reference).getResolveQualifier();

            if (qualifier != null) {
              String expressionType = JSResolveUtil.getQualifiedExpressionType(qualifier, file);
              if ("*".equals(expressionType)) skipAnyResults = true;
              else if (expressionType != null) {
                // The qualifier's type string is looked up as a class; a lookup result that is not
                // a JSClass leaves jsClass null.
                final PsiElement qName = expressionType != null ? JSClassResolver.findClassFromNamespace(expressionType, file):null;
                if (qName instanceof JSClass) jsClass = (JSClass)qName;
              }
            } else {
              // An unqualified reference uses the class that encloses the reference.
              jsClass = JSResolveUtil.getClassOfContext(reference.getElement());
            }
            if (jsClass != null) {
              JSAttributeList attributeList = jsClass.getAttributeList();
              if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.DYNAMIC)) {
                skipDynamicResults = true;
              }
            }
          }
          skipDynamicResultsCalculated = true;
        }

        // Since && binds tighter than ||, this reads as (invalid and dynamic) or any. So a "*"
        // qualifier skips even valid results.
        if (!r.isValidResult() && skipDynamicResults || skipAnyResults) continue;
      }

      PsiElement resolvedElement = r.getElement();

      if (resolvedElement instanceof TypeScriptProxyImplicitElement) resolvedElement = ((TypeScriptProxyImplicitElement)resolvedElement).getExplicitElement();

      if (resolvedElement instanceof JSVariable) {
        final JSVariable variable = (JSVariable)resolvedElement;
        final PsiElement parent = variable.getParent();
        // For a shorthand destructuring such as const {a} = obj, the variable also has a property
        // reference. A match on the variable itself returns at once. If the property resolves to
        // exactly one valid element other than the variable, that element replaces it. With zero
        // or two such elements the variable is kept.
        if (parent instanceof JSDestructuringShorthandedProperty) {
          final PsiReference variableReference = parent.getReference();
          if (variableReference instanceof JSDestructuringPropertyReference) {
            ResolveResult[] jsDestructuringPropertyResolveResults = ((JSDestructuringPropertyReference)variableReference).multiResolve(false);
            if (jsDestructuringPropertyResolveResults.length > 0) {
              if (checkElementsAreEquivalent(_element, resolvedElement)) return true;
              final PsiElement finalResolveElement = resolvedElement;
              final Collection<PsiElement> filteredResult = Arrays.stream(jsDestructuringPropertyResolveResults).filter(
                result -> result != null && result.isValidResult()).map(ResolveResult::getElement).filter(psiElementResult -> psiElementResult != null && psiElementResult != finalResolveElement).collect(Collectors.toList()
              );
              if (filteredResult.size() == 1) {
                resolvedElement = ContainerUtil.getFirstItem(filteredResult);
              }
            }
          }
        }
      }

      if (resolvedElement instanceof JSOffsetBasedImplicitElement) {
        // An offset-based implicit element is replaced by the element found at its offset.
        resolvedElement = ((JSOffsetBasedImplicitElement)resolvedElement).getElementAtOffset();
      }

      if (resolvedElement != null) {

        if (processingSourceRefFromLibrary) {
          // Library sources are compared through navigation elements so that compiled and source
          // forms line up.
          resolvedElement = resolvedElement.getNavigationElement();
        }

        if (checkElementsAreEquivalent(_element, resolvedElement)) return true;

        // A named function expression matches when the target is the parent or grandparent node of
        // its name identifier.
        if (resolvedElement instanceof JSFunctionExpression) {
          final ASTNode nameIdentifier = ((JSFunctionExpression)resolvedElement).findNameIdentifier();
          if (nameIdentifier != null) {
            final ASTNode treeParent = nameIdentifier.getTreeParent();
            if (treeParent.getPsi() == _element || treeParent.getTreeParent().getPsi() == _element) return true;
          }
        }
        else if (JSClassUtils.isPossibleHierarchyMember(resolvedElement)) {
          // A constructor matches its own class as the target unless the reference is a self
          // reference.
          if (JSResolveUtil.isConstructorFunction(resolvedElement) &&
              _element instanceof JSClass && _element.isEquivalentTo(JSUtils.getMemberContainingClass(resolvedElement)) &&
              !JSResolveUtil.isSelfReference(reference.getElement())) {
            return true;
          }

          // Two members match when the resolved member's hierarchy includes the target member's
          // class, which lets overrides and implementations count as references.
          if (JSClassUtils.isPossibleHierarchyMember(_element)) {
            JSClass resolvedElementParent = JSUtils.getMemberContainingClass(resolvedElement);
            final JSClass elementParent = JSUtils.getMemberContainingClass(_element);

            if (elementParent != null && resolvedElementParent != null &&
                !JSResolveUtil.isSelfReference(reference.getElement()) &&
                JSInheritanceUtil.checkMemberHierarchyIncludeClass((JSPsiElementBase)resolvedElement, elementParent)) {
              return true;
            }
          }
        }
        // A TypeScript implementation and one of its overload signatures count as the same target.
        if (TypeScriptPsiUtil.isImplementationAndOverloadFunction(_element, resolvedElement)) return true;
        // A top-level declaration matches a file target. For an XmlFile, the declaration's parent
        // must lie in that file. For a JSFile, the declaration must sit directly in a package
        // statement of that file, and the reference must not be the declaration's own child.
        if ((resolvedElement instanceof JSClass ||
            resolvedElement instanceof JSNamespaceDeclaration ||
             resolvedElement instanceof JSFunction ||
             resolvedElement instanceof JSVariable)
            && (_element instanceof XmlFile && resolvedElement.getParent().getContainingFile() == _element ||
                (_element instanceof JSFile && reference.getElement().getParent() != resolvedElement &&
                 isPublicEntityReferenceToJSFile(resolvedElement, _element)))) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean checkElementsAreEquivalent(@NotNull PsiElement _element, @NotNull PsiElement resolvedElement) {
    // Equivalence is tested in both directions. A property or XML attribute value also matches
    // when it is the direct parent of the resolved element.
    return resolvedElement.isEquivalentTo(_element) ||
           _element.isEquivalentTo(resolvedElement) ||
           ((_element instanceof JSProperty || _element instanceof XmlAttributeValue) && resolvedElement.getParent() == _element);
  }

  private static boolean isPublicEntityReferenceToJSFile(final PsiElement resolvedElement, final PsiElement element) {
    PsiElement parent = resolvedElement.getParent();
    // Variables sit inside a JSVarStatement, so one level is skipped before checking for the
    // package statement.
    if (parent instanceof JSVarStatement) parent = parent.getParent();
    return parent instanceof JSPackageStatement &&
           parent.getParent() == element;
  }

  private static boolean checkImplicitElement(PsiElement element, ResolveResult[] resolveResults) {
    for(ResolveResult resolveResult:resolveResults) {
      PsiElement resolved = resolveResult.getElement();
      if (element.isEquivalentTo(resolved)) return true;
      // A resolved proxy is compared through its explicit element.
      if (resolved instanceof TypeScriptProxyImplicitElement && element.isEquivalentTo(((TypeScriptProxyImplicitElement)resolved).getExplicitElement())) return true;
    }
    return false;
  }

  public static boolean hasValidResolveResult(@NotNull final PsiReference reference) {
    // For a multi-reference, the first valid result decides, and no results or no valid ones give
    // false. Any other reference counts when resolve() returns non-null.
    if (reference instanceof PsiMultiReference) {
      ResolveResult[] resolveResults = ((PsiMultiReference) reference).multiResolve(false);

      for(ResolveResult r:resolveResults) {
        if (r.isValidResult()) return true;
      }

      return false;
    }
    return reference.resolve() != null;
  }
}
