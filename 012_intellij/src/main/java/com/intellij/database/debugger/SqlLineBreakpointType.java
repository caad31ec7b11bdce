/*
 * Defines the SQL line breakpoint type and decides which lines may carry it. canPutAt allows a
 * breakpoint only when the debug registry flag is on, the line is not empty, and some element on
 * the line lies in a SQL statement nested inside a routine or trigger. Each new breakpoint gets
 * fresh properties, and its expressions are edited through SqlDebuggerEditorsProvider.
 */
package com.intellij.database.debugger;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTrigger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlLineBreakpointType extends XLineBreakpointType<SqlBreakpointProperties> {
  public static final String ID = "SqlLineBreakpoint";
  public static final String NAME = "SQL line breakpoint";

  protected SqlLineBreakpointType() {
    super(ID, NAME);
  }

  @Nullable
  @Override
  public SqlBreakpointProperties createBreakpointProperties(@NotNull VirtualFile file, int line) {
    return new SqlBreakpointProperties();
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {

    if (!Registry.is("database.debug.enable")) return false;

    Document document = FileDocumentManager.getInstance().getDocument(file);
    // Without a loaded document the line cannot be inspected, so no breakpoint is allowed.
    if (document == null) return false;
    int lineEnd = document.getLineEndOffset(line);
    int lineStart = document.getLineStartOffset(line);
    // Equal start and end offsets mean the line has no characters.
    if (lineEnd == lineStart) return false;

    // The Ref lets the lambda pass its verdict out to the enclosing method.
    Ref<Boolean> res = Ref.create(false);
    XDebuggerUtil.getInstance().iterateLine(project, document, line, child -> {
      // The false argument lets the element itself count when it is a SqlStatement.
      SqlStatement st = PsiTreeUtil.getParentOfType(child, SqlStatement.class, false);
      // parents(st) begins with st itself; skip(1) drops it so only enclosing elements are tested
      // for being a routine or trigger.
      boolean result = st != null
                       && SyntaxTraverser
        .psiApi()
        .parents(st)
        .skip(1)
        .find(parent -> parent instanceof DasRoutine || parent instanceof DasTrigger)
                         != null;
      res.set(result);
      // Returning false stops the iteration at the first match and leaves res true; otherwise
      // every element resets res to false, so res ends true only if some element matched.
      return !result;
    });
    return res.get();
  }

  @Override
  public @Nullable XDebuggerEditorsProvider getEditorsProvider(@NotNull XLineBreakpoint<SqlBreakpointProperties> breakpoint,
                                                               @NotNull Project project) {
    return new SqlDebuggerEditorsProvider();
  }
}
