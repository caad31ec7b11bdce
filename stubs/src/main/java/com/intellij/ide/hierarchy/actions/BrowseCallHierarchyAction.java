// Stand-in for the host IDE's platform: Navigate | Call Hierarchy (action CallHierarchy): the call hierarchy provider of the file's
// language gives the target at the caret and its browser, which is shown in the Hierarchy tool window.
package com.intellij.ide.hierarchy.actions;

import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.ide.hierarchy.LanguageCallHierarchy;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

public class BrowseCallHierarchyAction extends AnAction {
  public static final String TOOL_WINDOW_ID = "Hierarchy";

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getProject() != null && findProvider(e.getDataContext()) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    DataContext dataContext = e.getDataContext();
    if (e.getData(CommonDataKeys.EDITOR) != null) {
      PsiDocumentManager.getInstance(project).commitDocument(e.getData(CommonDataKeys.EDITOR).getDocument());
    }
    HierarchyProvider provider = findProvider(dataContext);
    PsiElement target = provider == null ? null : provider.getTarget(dataContext);
    if (target == null) return;
    HierarchyBrowser browser = provider.createHierarchyBrowser(target);
    ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
    if (toolWindow == null) toolWindow = ToolWindowManager.getInstance(project).registerToolWindow(TOOL_WINDOW_ID, true);
    String name = target instanceof PsiNamedElement && ((PsiNamedElement)target).getName() != null ? ((PsiNamedElement)target).getName() : target.getText();
    Content content = ContentFactory.SERVICE.getInstance().createContent(browser.getComponent(), name, true);
    browser.setContent(content);
    toolWindow.getContentManager().addContent(content);
    toolWindow.getContentManager().setSelectedContent(content);
    provider.browserActivated(browser);
    toolWindow.show(null);
  }

  private static HierarchyProvider findProvider(DataContext dataContext) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    if (file == null) return null;
    return LanguageCallHierarchy.INSTANCE.forLanguage(file.getLanguage());
  }
}
