// Stand-in for the IDE's IntelliLang plug-in: helpers of the injectors: the supports by id, marking injected files with their support,
// and the injection a comment asks for ("// language=CSS prefix=a{ suffix=} format=false" right before the host or the
// statement, declaration or property holding it).
package org.intellij.plugins.intelliLang.inject;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class InjectorUtils {
  private InjectorUtils() { }

  public static LanguageInjectionSupport findInjectionSupport(String id) {
    for (LanguageInjectionSupport support : LanguageInjectionSupport.EP_NAME.getExtensionList()) {
      if (support.getId().equals(id)) return support;
    }
    return null;
  }

  /** Marks the files of the language injected into the host as the support's. */
  public static void registerSupport(LanguageInjectionSupport support, boolean settingsAvailable, PsiElement host, Language language) {
    InjectedLanguageUtil.putInjectedFileUserData(host, language, LanguageInjectionSupport.INJECTOR_SUPPORT, support);
  }

  /** What an injection comment says: the language id and the other values (prefix, suffix, ...). */
  public static final class CommentInjectionData {
    private final Map<String, String> myValues;

    public CommentInjectionData(Map<String, String> values) { myValues = values; }

    public Map<String, String> getValues() { return myValues; }
    public String getInjectedLanguageId() { return myValues.getOrDefault("language", ""); }
    public String getPrefix() { return myValues.getOrDefault("prefix", ""); }
    public String getSuffix() { return myValues.getOrDefault("suffix", ""); }
    public String getDisplayName() { return "language=" + getInjectedLanguageId(); }
  }

  /**
   * The injection comment for the host: a comment with "language=" right before the host or, going up, before an element holding
   * it (only white space between); the comment goes into the ref. Null when there is none.
   */
  public static CommentInjectionData findCommentInjectionData(PsiElement context, boolean treeElementsIncludeComment, Ref<PsiElement> causeRef) {
    for (PsiElement e = context; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement prev = e.getPrevSibling();
      while (prev instanceof PsiWhiteSpace) prev = prev.getPrevSibling();
      if (prev instanceof PsiComment) {
        CommentInjectionData data = parse(prev.getText());
        if (data != null) {
          if (causeRef != null) causeRef.set(prev);
          return data;
        }
      }
    }
    return null;
  }

  private static CommentInjectionData parse(String comment) {
    int start = comment.indexOf("language=");
    if (start < 0) return null;
    String text = comment.substring(start).replaceAll("\\*/$", "").trim();
    Map<String, String> values = new LinkedHashMap<>();
    for (String part : text.split("\\s+")) {
      int eq = part.indexOf('=');
      if (eq > 0) values.put(part.substring(0, eq), part.substring(eq + 1));
    }
    return values.get("language").isEmpty() ? null : new CommentInjectionData(values);
  }
}
