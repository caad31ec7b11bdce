// Stand-in for the host IDE's platform: the quick lists: those the registered providers ship (bundledQuickListsProvider), read from
// their XML (<list name="..." description="..."><action id="..."/><separator/></list>) when first asked for.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.impl.BundledQuickListsProvider;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class QuickListsManager {
  private QuickList[] myLists;

  public static QuickListsManager getInstance() {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getComponent(QuickListsManager.class);
  }

  public synchronized QuickList[] getAllQuickLists() {
    if (myLists == null) {
      List<QuickList> lists = new ArrayList<>();
      for (BundledQuickListsProvider provider : BundledQuickListsProvider.EP_NAME.getExtensionList()) {
        for (String path : provider.getBundledListsRelativePaths()) {
          try (InputStream in = provider.getClass().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("No quick list at " + path);
            Element root = new SAXBuilder().build(in).getRootElement();
            List<String> ids = new ArrayList<>();
            for (Object child : root.getChildren()) {
              Element e = (Element)child;
              ids.add(e.getName().equals("separator") ? QuickList.SEPARATOR_ID : e.getAttributeValue("id"));
            }
            lists.add(new QuickList(root.getAttributeValue("name"), root.getAttributeValue("description"), ids.toArray(new String[0])));
          }
          catch (Exception e) {
            throw new IllegalStateException("Cannot read the quick list " + path + ": " + e.getMessage(), e);
          }
        }
      }
      myLists = lists.toArray(new QuickList[0]);
    }
    return myLists;
  }
}
