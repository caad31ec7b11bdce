/*
 * Feeds the "go to class" popup with JavaScript classes. Names are collected from MXML file names
 * and from the keys of the JS class stub index, reduced to short names. Lookup by name keeps
 * XML-backed classes and namespace declarations from JSResolveUtil, then adds the elements of the
 * class index. Implicit namespaces and implicit elements of minor importance are kept apart and
 * used only when nothing else matches. In that case they may be replaced by the elements found
 * under the same qualified name in their own files.
 */
package com.intellij.lang.javascript.navigation;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.XmlBackedJSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.navigation.GotoClassContributor;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptClassContributor implements GotoClassContributor{

  @NotNull
  @Override
  public String[] getNames(Project project, boolean includeNonProjectItems) {
    final Set<String> result = new HashSet<String>();

    collectAllMxmlClassesNames(project, result);

    final Collection<String> jsClasses = StubIndex.getInstance().getAllKeys(JSClassIndex.KEY, project);
    for (String jsClass : jsClasses) {
      // A leading '^' is stripped from index keys. Everything up to the last dot is then dropped,
      // so "^a.b.C" gives "C", and a key with no dot is kept whole because lastIndexOf returns -1.
      if (jsClass.length() > 0 && jsClass.charAt(0) == '^') jsClass = jsClass.substring(1);
      result.add(jsClass.substring(jsClass.lastIndexOf('.') + 1));
    }

    return ArrayUtil.toStringArray(result);
  }

  public static void collectAllMxmlClassesNames(Project project, Collection<? super String> result) {
    final FileType type = JavaScriptSupportLoader.getMxmlFileType();
    // Without a registered MXML file type, no MXML names are added.
    if (type == null) return;

    for (VirtualFile mxmlFile : FileTypeIndex.getFiles(type, GlobalSearchScope.allScope(project))) {
      // An MXML file's class name is its file name without extension, searched in the whole
      // project scope regardless of includeNonProjectItems.
      result.add(mxmlFile.getNameWithoutExtension());
    }
  }

  @Override
  @NotNull
  public NavigationItem[] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    Collection<? extends NavigationItem> result = getItemsByNameStatic(name, project, includeNonProjectItems);
    if (result.size() == 0) return NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY;

    return result.toArray(NavigationItem.EMPTY_NAVIGATION_ITEM_ARRAY);
  }

  public static Collection<? extends NavigationItem> getItemsByNameStatic(String name, Project project, boolean includeNonProjectItems) {
    // includeNonProjectItems chooses between all scope (libraries included) and project-only
    // scope.
    GlobalSearchScope scope = includeNonProjectItems ? ProjectScope.getAllScope(project) : ProjectScope.getProjectScope(project);
    Collection<JSQualifiedNamedElement> psiClasses = JSResolveUtil.findElementsByName(name, project, scope);

    for(Iterator<JSQualifiedNamedElement> q = psiClasses.iterator(); q.hasNext();) {
      JSQualifiedNamedElement element = q.next();

      // Only XML-backed classes and namespace declarations survive from the name lookup. The loop
      // removes the rest from the collection returned by findElementsByName.
      if (!(element instanceof XmlBackedJSClass) &&
          !(element instanceof JSNamespaceDeclaration)
         ) q.remove();
    }

    final Collection<JSPsiElementBase> result = new ArrayList<JSPsiElementBase>(psiClasses.size());
    // Both fallback lists start as copies of the filtered elements. Since result gets them too, a
    // non-empty lookup always ends at the early return of result.
    final Collection<JSPsiElementBase> minorImportanceClasses = new ArrayList<JSPsiElementBase>((Collection)psiClasses);
    final Collection<JSPsiElementBase> namespaces = new ArrayList<JSPsiElementBase>((Collection)psiClasses);

    result.addAll((Collection)psiClasses);

    // Index elements are routed as follows: implicit namespaces go to namespaces, other implicit
    // elements of minor importance go to minorImportanceClasses, and everything else goes to
    // result. Returning true keeps the index walk going.
    JSClassIndex.processElements(name, project, scope, new Processor<JSPsiElementBase>() {
      @Override
      public boolean process(final JSPsiElementBase jsClass) {
        Collection<JSPsiElementBase> resultCollection = result;

        if (jsClass instanceof JSImplicitElement) {
          JSImplicitElement.Type type = ((JSImplicitElement)jsClass).getType();
            if (type == JSImplicitElement.Type.Namespace) {
              resultCollection = namespaces;
            } else if (((JSImplicitElement)jsClass).hasMinorImportance()) {
              resultCollection = minorImportanceClasses;
            }
        }
        resultCollection.add(jsClass);
        return true;
      }
    });

    // Any primary element wins; the fallback lists are consulted only when result is empty, and an
    // empty set comes back when all three lists are empty.
    if (!result.isEmpty()) {
      return result;
    } else if (minorImportanceClasses.isEmpty() && namespaces.isEmpty()) {
      return Collections.emptySet();
    }
    // Fallback: each implicit element's qualified name is looked up within its own file, implicit
    // elements included. The set removes duplicates between files.
    Collection<JSPsiElementBase> replacedImplicitElements = new THashSet<JSPsiElementBase>();
    for(JSPsiElementBase implicitElement:ContainerUtil.concat(namespaces, minorImportanceClasses)) {
      GlobalSearchScope fileScope = GlobalSearchScope.fileScope(project,implicitElement.getContainingFile().getVirtualFile());
      Collection<JSPsiElementBase> matchedElements = JSClassResolver.getInstance()
        .findElementsByQNameIncludingImplicit(implicitElement.getQualifiedName(), fileScope);
      replacedImplicitElements.addAll(matchedElements);
    }

    // Hits that are just the implicit elements themselves are discarded. If nothing else was
    // found, the minor-importance list is returned instead, which can be empty when only
    // namespaces matched.
    replacedImplicitElements.removeAll(minorImportanceClasses);
    replacedImplicitElements.removeAll(namespaces);

    return !replacedImplicitElements.isEmpty() ? replacedImplicitElements : minorImportanceClasses;
  }

  @Override
  @Nullable
  public String getQualifiedName(NavigationItem item) {
    // No qualified name is offered for items, and no separator.
    return null;
  }

  @Override
  @Nullable
  public String getQualifiedNameSeparator() {
    return null;
  }

  @Override
  @Nullable
  public Language getElementLanguage() {
    // All items are reported as JavaScript language elements.
    return JavascriptLanguage.INSTANCE;
  }

}
