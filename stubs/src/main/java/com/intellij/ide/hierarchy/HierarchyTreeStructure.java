// Stand-in for the host IDE's platform: the structure of a hierarchy tree: the base node and each node's children.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;

public abstract class HierarchyTreeStructure {
  protected final Project myProject;
  protected final HierarchyNodeDescriptor myBaseDescriptor;

  protected HierarchyTreeStructure(Project project, HierarchyNodeDescriptor baseDescriptor) {
    myProject = project;
    myBaseDescriptor = baseDescriptor;
  }

  public final HierarchyNodeDescriptor getBaseDescriptor() { return myBaseDescriptor; }

  /** The children of the node (node descriptors). */
  protected abstract Object[] buildChildren(HierarchyNodeDescriptor descriptor);

  public final Object[] getChildElements(Object element) {
    return buildChildren((HierarchyNodeDescriptor)element);
  }

  /**
   * Whether an element belongs to the view's scope: "This Class" the base class's own elements, "Production" the project's files,
   * "All" everything.
   */
  protected boolean isInScope(PsiElement baseClass, PsiElement srcElement, String settingsScopeType) {
    if (HierarchyBrowserBaseEx.SCOPE_CLASS.equals(settingsScopeType)) {
      return baseClass != null && PsiTreeUtil.isAncestor(baseClass, srcElement, true);
    }
    if (HierarchyBrowserBaseEx.SCOPE_PROJECT.equals(settingsScopeType)) {
      PsiFile file = srcElement.getContainingFile();
      VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
      return virtualFile != null && GlobalSearchScope.projectScope(myProject).contains(virtualFile);
    }
    return true;
  }
}
