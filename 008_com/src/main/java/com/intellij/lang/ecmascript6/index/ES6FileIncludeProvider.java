package com.intellij.lang.ecmascript6.index;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsResolver;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.include.FileIncludeInfo;
import com.intellij.psi.impl.include.FileIncludeProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileContent;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a JavaScript or TypeScript file includes, for the file include index: the module names of its imports and exports
 * ("from '...'"), of its require('...') calls, and the paths of its "/// <reference path>" comments.
 */
public final class ES6FileIncludeProvider extends FileIncludeProvider {
  public static final String ID = "es6";

  /** A "/// <reference path>" path is relative to the file even without "./": as a module name it gets one. */
  @NotNull
  public static String preProcessPath(@NotNull String path) {
    // "lib/a.ts" becomes "./lib/a.ts", while "./a.ts", "../a.ts" and "/a.ts" are kept as they are.
    return path.startsWith("./") || path.startsWith("../") || path.startsWith("/") ? path : "./" + path;
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public boolean acceptFile(VirtualFile file) {
    String name = file.getName();
    // TypeScript extensions are checked first, then JavaScript ones and .es6; any other file is
    // not indexed by this provider.
    for (String extension : TypeScriptFileImportsResolver.TS_EXTENSIONS) if (name.endsWith(extension)) return true;
    return TypeScriptFileImportsResolver.hasJsExtension(name) || name.endsWith(".es6");
  }

  @Override
  public FileIncludeInfo[] getIncludeInfos(FileContent content) {
    PsiFile file = content.getPsiFile();
    if (!(file instanceof JSFile)) return new FileIncludeInfo[0];
    List<FileIncludeInfo> result = new ArrayList<>();
    // Reference paths are recorded without an offset, unlike imports and require calls.
    for (String path : ((JSFile)file).getReferencedPaths()) result.add(new FileIncludeInfo(preProcessPath(path)));
    for (ES6FromClause from : PsiTreeUtil.findChildrenOfType(file, ES6FromClause.class)) {
      String name = from.getReferenceText();
      // The clause's text is quoted; only the module name is stored, at the clause's offset.
      if (name != null) result.add(new FileIncludeInfo(unquote(name), from.getTextOffset()));
    }
    for (JSCallExpression call : PsiTreeUtil.findChildrenOfType(file, JSCallExpression.class)) {
      JSExpression method = call.getMethodExpression();
      JSExpression[] arguments = call.getArguments();
      // Only a plain require with exactly one quoted string counts: require('a') is taken, but
      // require(name), x.require('a') and require('a', b) are not.
      if (method instanceof JSReferenceExpression && ((JSReferenceExpression)method).getQualifier() == null &&
          "require".equals(((JSReferenceExpression)method).getReferenceName()) &&
          arguments.length == 1 && arguments[0] instanceof JSLiteralExpression && ((JSLiteralExpression)arguments[0]).isQuotedLiteral()) {
        result.add(new FileIncludeInfo(unquote(arguments[0].getText()), call.getTextOffset()));
      }
    }
    return result.toArray(new FileIncludeInfo[0]);
  }

  @NotNull
  private static String unquote(@NotNull String text) {
    // Drops the first and last characters when the text starts with a single or double quote, so
    // "'./a'" gives "./a"; any other text is returned unchanged.
    return text.length() >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"') ? text.substring(1, text.length() - 1) : text;
  }
}
