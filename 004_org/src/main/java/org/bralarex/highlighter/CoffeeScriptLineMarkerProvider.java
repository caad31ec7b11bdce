/*
 * Places method separator lines above CoffeeScript function expressions that are the value of a
 * variable or an assignment, but only when separators are enabled in the daemon settings. A
 * separator is drawn only when the function's nearest container among argument list, class, file,
 * property and function is the file itself, and an earlier child of the same parent is also a
 * function expression. Every other element gets no marker.
 */
package org.bralarex.highlighter;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.impl.LineMarkersPass;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.bralarex.file.CoffeeScriptFileType;
import org.jetbrains.annotations.NotNull;

public class CoffeeScriptLineMarkerProvider implements LineMarkerProvider {
  @Override
  public LineMarkerInfo getLineMarkerInfo(@NotNull final PsiElement element) {
    // The global setting is checked first, so no tree walking happens when separators are off.
    if (!DaemonCodeAnalyzerSettings.getInstance().SHOW_METHOD_SEPARATORS) return null;
    // Elements with no containing file are not rejected here; only files of another type are.
    if (element.getContainingFile() != null && element.getContainingFile().getFileType() != CoffeeScriptFileType.COFFEE_SCRIPT_FILE_TYPE) return null;
    if (element instanceof JSFunctionExpression && (element.getParent() instanceof JSVariable || element.getParent() instanceof JSAssignmentExpression)) {
      // Ancestors only, so the nearest of these types decides; a function inside a class or call
      // argument has no file container.
      PsiElement container = PsiTreeUtil.getParentOfType(element, new Class[]{JSArgumentList.class, JSClass.class, JSFile.class, JSProperty.class, JSFunction.class});
      PsiElement parent = element.getParent();
      if (parent == null) return null;
      boolean wasFunctionBefore = false;
      // Scans the parent's children in order and stops at the element, so only siblings before it
      // count.
      for (final PsiElement child : parent.getChildren()) {
        if (child == element) break;
        if (child instanceof JSFunctionExpression) {
          wasFunctionBefore = true;
          break;
        }
      }

      if (container instanceof JSFile && wasFunctionBefore) {
        // The marker is anchored at the element's deepest first leaf so the separator lines up
        // with the start of the function.
        return LineMarkersPass.createMethodSeparatorLineMarker(PsiTreeUtil.getDeepestFirst(element), EditorColorsManager.getInstance());
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
  }
}
