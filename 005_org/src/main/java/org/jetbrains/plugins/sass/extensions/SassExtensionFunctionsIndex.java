package org.jetbrains.plugins.sass.extensions;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.scss.SASSSCSSLangUtil;

/**
 * The functions Ruby files add to Sass: the methods defined in the Ruby modules that hold Sass functions (Sass::Script::Functions
 * and those the Sass extensions name), by their normalized names. A module's body is told by indentation: its methods are
 * indented deeper than its "module" line, until the "end" at the module's own indentation.
 */
public class SassExtensionFunctionsIndex extends FileBasedIndexExtension<String, SassExtensionFunctionInfo> {
  public static final ID<String, SassExtensionFunctionInfo> ID = com.intellij.util.indexing.ID.create("sass.extension.functions");

  private static final Pattern MODULE = Pattern.compile("^(\\s*)(?:module|class)\\s+([A-Z][\\w:]*)");
  private static final Pattern END = Pattern.compile("^(\\s*)end\\b");
  /**
   * Both "def name" and "def self.name" count; the name must start lowercase, and the parameter
   * list runs to the first ")".
   */
  private static final Pattern DEF = Pattern.compile("^\\s*def\\s+(?:self\\.)?([a-z_]\\w*)\\s*(\\([^)]*\\))?");

  @NotNull
  @Override
  public ID<String, SassExtensionFunctionInfo> getName() {
    return ID;
  }

  @NotNull
  @Override
  public DataIndexer<String, SassExtensionFunctionInfo, FileContent> getIndexer() {
    return inputData -> index(inputData.getContentAsText().toString(), SassExtension.getAppropriateRubyModules());
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return file -> "rb".equals(file.getExtension());
  }

  /** The methods of the Ruby text that are defined right in one of the modules, by their normalized names. */
  static Map<String, SassExtensionFunctionInfo> index(@NotNull String text, @NotNull Set<String> modules) {
    Map<String, SassExtensionFunctionInfo> result = new HashMap<>();
    Deque<Object[]> open = new ArrayDeque<>(); // {indent, name} of the modules around the line
    // Splitting on "\r?\n" takes both LF and CRLF line ends.
    for (String line : text.split("\r?\n")) {
      Matcher m;
      if ((m = MODULE.matcher(line)).find()) {
        int indent = m.group(1).length();
        while (!open.isEmpty() && (int)open.peek()[0] >= indent) open.pop();
        open.push(new Object[]{indent, m.group(2)});
      }
      else if ((m = END.matcher(line)).find()) {
        // Only an "end" at the innermost module's own indentation closes it. The deeper "end" of a
        // def, if or block leaves the module open.
        if (!open.isEmpty() && (int)open.peek()[0] == m.group(1).length()) open.pop();
      }
      else if ((m = DEF.matcher(line)).find() && modules.contains(modulePath(open))) {
        // A def without parentheses gets "()", so the parameters are never null.
        String parameters = m.group(2) != null ? m.group(2) : "()";
        // The key is normalized but the info keeps the name as written. A later def with the same
        // normalized name in the file replaces the earlier one.
        result.put(SASSSCSSLangUtil.normalizeName(m.group(1)), new SassExtensionFunctionInfo(m.group(1), parameters, null));
      }
    }
    return result;
  }

  private static String modulePath(Deque<Object[]> open) {
    List<String> names = new ArrayList<>();
    // The stack's top is the innermost module, so each name is put first. "module Sass", "  module
    // Script", "    module Functions" gives "Sass::Script::Functions", as does the single line
    // "module Sass::Script::Functions".
    for (Object[] module : open) names.add(0, (String)module[1]);
    return String.join("::", names);
  }

  /** The functions of that name (hyphens and underscores alike) in the scope's Ruby files. */
  @NotNull
  public static Collection<SassExtensionFunctionInfo> find(@NotNull String name, @NotNull GlobalSearchScope scope) {
    return FileBasedIndex.getInstance().getValues(ID, SASSSCSSLangUtil.normalizeName(name), scope);
  }
}
