package com.intellij.sql.psi;

import com.intellij.database.script.ScriptModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.dialects.SqlLanguageDialect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes SQL trees from text; a project service.
 */
public abstract class SqlPsiFacade {
  public static SqlPsiFacade getInstance(@NotNull Project project) {
    return project.getService(SqlPsiFacade.class);
  }

  /**
   * A file of the dialect holding the text, not backed by any file on disk.
   */
  public abstract @NotNull SqlFile createROFile(@NotNull SqlLanguageDialect dialect, @NotNull CharSequence text);

  /**
   * A code fragment holding the text parsed as an expression of the dialect (where the context element is, under the
   * file name given, else a dummy one): its first child is the expression.
   */
  public @NotNull com.intellij.psi.PsiCodeFragment createExpressionFragment(@NotNull SqlLanguageDialect dialect, @Nullable PsiElement context,
                                                                            @Nullable String fileName, @NotNull String text) {
    PsiFile file = com.intellij.sql.psi.impl.SqlPsiElementFactory.createExpressionFile(getProject(), dialect, text, context);
    Object[] forcedScope = new Object[1];
    return (com.intellij.psi.PsiCodeFragment)java.lang.reflect.Proxy.newProxyInstance(
      SqlPsiFacade.class.getClassLoader(), new Class<?>[]{com.intellij.psi.PsiCodeFragment.class}, (proxy, method, args) -> {
        if (method.getName().equals("getName") && fileName != null && (args == null || args.length == 0)) return fileName;
        if (method.getDeclaringClass() == com.intellij.psi.PsiCodeFragment.class) {
          if (method.getName().equals("forceResolveScope") && args != null && args.length == 1) {
            forcedScope[0] = args[0];
            return null;
          }
          if (method.getName().equals("getForcedResolveScope")) return forcedScope[0];
        }
        try {
          return method.invoke(file, args);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
          throw e.getCause();
        }
      });
  }

  /**
   * The project of the facade.
   */
  protected abstract @NotNull Project getProject();

  /**
   * Tells what running a statement does (whether it only reads).
   */
  public abstract @NotNull SqlExecutionFlowAnalyzer<PsiElement> getExecutionFlowAnalyzer();

  /**
   * The file's statements (the outermost ones: a statement's inner statements belong to it).
   */
  public @NotNull ScriptModel<PsiElement> createScriptModel(@NotNull PsiFile file) {
    return new ScriptModel<>(file, SyntaxTraverser.psiTraverser(file).expand(e -> !(e instanceof SqlStatement))
      .filter(e -> e instanceof SqlStatement));
  }
}
