/*
 * Offers an intention, in ES6 or TypeScript code only, that runs the iter live template from the
 * JavaScript template group. It applies to an expression statement whose value is an array, a
 * string or an iterable collection type. getIterableExpression(Editor, PsiFile) finds the
 * candidate from the selection or caret, and the single-argument overload decides by type whether
 * it qualifies. isAvailable and invoke each run the same search. invoke then selects the
 * expression's range before starting the template, so the template acts on that selection.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.codeInsight.template.impl.InvokeTemplateAction;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.HashSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSIterateIntention extends JavaScriptIntention {
    public JSIterateIntention() {
        setText(JSBundle.message("js.iterate"));
    }

    @NotNull
    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    public String getFamilyName() {
        return JSBundle.message("js.iterate");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
        if (!DialectDetector.isES6(element) && !DialectDetector.isTypeScript(element)) return false;
        TemplateImpl template = getTemplate();
        if (template == null) return false;

        PsiFile file = element.getContainingFile();

        // A template deactivated in the settings turns the intention off.
        return !template.isDeactivated() && getIterableExpression(editor, file) != null;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
        TemplateImpl template = getTemplate();
        // Relies on isAvailable having already found the template.
        assert template != null;

        SelectionModel model = editor.getSelectionModel();

        JSExpression iterableExpression = getIterableExpression(editor, element.getContainingFile());
        assert iterableExpression != null;
        TextRange range = iterableExpression.getTextRange();
        model.setSelection(range.getStartOffset(), range.getEndOffset());

        new InvokeTemplateAction(template, editor, project, new HashSet<>()).perform();
    }

    @Nullable
    private static TemplateImpl getTemplate() {
        final TemplateSettings templateSettings = TemplateSettings.getInstance();
        // Looked up by key and group; null when the settings hold no such template.
        return templateSettings.getTemplate("iter", "JavaScript");
    }

    @Nullable
    private static JSExpression getCommonExpression(PsiElement start, PsiElement end) {
        PsiElement commonParent = PsiTreeUtil.findCommonParent(start, end);
        if (commonParent instanceof JSExpression) {
            return (JSExpression) commonParent;
        } else if (commonParent != null && commonParent.getParent() instanceof JSExpression) {
            return (JSExpression) commonParent.getParent();
        }
        return null;
    }

    @Nullable
    private static JSExpression getIterableExpression(Editor editor, PsiFile file) {
        SelectionModel model = editor.getSelectionModel();
        if (model.hasSelection()) {
            // The selection end is exclusive, so the last selected character is at end minus one.
            PsiElement sel_start_el = file.findElementAt(model.getSelectionStart());
            PsiElement sel_end_el = file.findElementAt(model.getSelectionEnd() - 1);

            // Selection edges on whitespace or comments move inward to the nearest code element; a
            // selection of only whitespace or comments gives null.
            if (sel_start_el == null || sel_start_el instanceof PsiWhiteSpace || sel_start_el instanceof PsiComment) {
                sel_start_el = PsiTreeUtil.skipWhitespacesAndCommentsForward(sel_start_el);
                if (sel_start_el == null) return null;
            }

            if (sel_end_el == null || sel_end_el instanceof PsiWhiteSpace || sel_end_el instanceof PsiComment) {
                sel_end_el = PsiTreeUtil.skipWhitespacesAndCommentsBackward(sel_end_el);
                if (sel_end_el == null) return null;
            }

            JSExpression common_expr = getCommonExpression(sel_start_el, sel_end_el);
            PsiElement parent = common_expr == null ? null : common_expr.getParent();

            // The selected expression must be the whole of an expression statement, not part of
            // one.
            if (!(parent instanceof JSExpressionStatement)) return null;

            return getIterableExpression(common_expr);
        } else {
            // Whitespace at the caret steps back to the previous sibling. An expression statement
            // found there is entered at the last child of its expression, so the upward walk
            // starts inside it.
            PsiElement curPsi = file.findElementAt(editor.getCaretModel().getOffset());
            while (curPsi instanceof PsiWhiteSpace) curPsi = curPsi.getPrevSibling();

            if (curPsi instanceof JSExpressionStatement) {
                JSExpression first_expr = ((JSExpressionStatement) curPsi).getExpression();
                curPsi = first_expr == null ? null : first_expr.getLastChild();
            }

            // Walks up strictly through enclosing expressions. It passes any expression whose
            // parent is a call and tests each one whose parent is an expression statement. Any
            // other parent, or running out of expressions, ends with null. For example, with the
            // caret after items.values() followed by a line break, the walk starts at the argument
            // list and reaches the call, which is then tested.
            while (true) {
                curPsi = PsiTreeUtil.getParentOfType(curPsi, JSExpression.class, true);
                if (curPsi != null) {
                    PsiElement parent = curPsi.getParent();

                    if (parent instanceof JSCallExpression) {
                        continue;
                    } else if (parent instanceof JSExpressionStatement) {
                        JSExpression anchor = getIterableExpression((JSExpression) curPsi);
                        if (anchor != null) return anchor;
                        continue;
                    }
                }
                break;
            }
        }

        return null;
    }

    @Nullable
    private static JSExpression getIterableExpression(@Nullable JSExpression expression) {
        // Returns the expression only when its resolved type is an array, a string, or a type
        // JSTypeUtils reports as an iterable collection; an unresolved type gives null.
        if (expression == null) {
            return null;
        }
        JSType type = JSResolveUtil.getExpressionJSType(expression);

        if (!(type instanceof JSArrayType || type instanceof JSStringType ||
                type != null && JSTypeUtils.isIterableCollectionType(type))) {
            return null;
        }

        return expression;
    }
}
