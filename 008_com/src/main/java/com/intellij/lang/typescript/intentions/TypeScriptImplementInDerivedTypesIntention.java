/*
 * Offers, on a member of an abstract class or interface, to add that member to a derived type that
 * still lacks it. isAvailable finds the member around the caret and its class, searches the
 * inheritors or implementations, and keeps those whose unimplemented members include one of the
 * same name. invoke repeats that search: with one candidate it implements at once, otherwise it
 * shows a chooser popup whose callback implements into the picked class. Each implementation runs
 * as an undoable command around a write action, which opens the target file in an editor, inserts
 * the member and scrolls to it.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.ecmascript6.ES6QualifiedNamedElementRenderer;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.intentions.JavaScriptIntention;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMemberUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.ui.components.JBList;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptImplementInDerivedTypesIntention extends JavaScriptIntention {
  /**
   * Starts as the family text; isAvailable overwrites it with text naming the member under the
   * caret, so getText reflects the last isAvailable call.
   */
  @NotNull
  private String myText = JSBundle.message("javascript.fix.implement.family");

  @Override
  @NotNull
  public String getText() {
    return myText;
  }

  @Nullable
  private static PsiElement findClassMember(@NotNull PsiElement element) {
    // Only the direct parent is checked, so the caret element must be an immediate child of the
    // member, such as its name; anything nested deeper gives null and the intention is
    // unavailable.
    PsiElement parent = element.getParent();
    return parent instanceof TypeScriptTypeMember || parent instanceof TypeScriptField || parent instanceof TypeScriptFunction
           ? parent
           : null;
  }

  private static JSClass[] getDerivedTypes(JSClass jsClass) {
    // Interfaces are searched for implementing classes, other classes for their inheritors.
    Query<JSClass> classes =
      jsClass.isInterface() ? JSClassSearch.searchInterfaceImplementations(jsClass, true)
                            : JSClassSearch.searchClassInheritors(jsClass, true);
    return classes.toArray(JSClass.EMPTY_ARRAY);
  }

  /**
   * Matching is by name only: a derived type counts as missing the member when any of its
   * unimplemented members is a named element with that name; a null name never matches.
   */
  private static boolean hasMissingMember(final JSClass jsClass, @Nullable final String name) {
    if (name == null) {
      return false;
    }
    return TypeScriptUtil.getUnimplementedMembers(jsClass, false).keySet().stream().
      anyMatch((e) -> e.getElement() instanceof PsiNamedElement && name.equals(((PsiNamedElement)e.getElement()).getName()));
  }

  public void invoke(@NotNull final Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement classMember = findClassMember(element);
    // These asserts rely on isAvailable having already passed for the same element.
    assert classMember instanceof PsiNamedElement;
    final JSClass jsClass = JSResolveUtil.getClassOfContext(classMember);
    assert JSUtils.isAbstractClassOrInterface(jsClass);
    final JSClass[] derivedTypes = getDerivedTypes(jsClass);
    String name = ((PsiNamedElement)classMember).getName();
    final List<JSClass> filtered = Arrays.stream(derivedTypes)
      .filter((c) -> hasMissingMember(c, name))
      .collect(Collectors.toList());
    // isAvailable returned true only when some derived type lacks the member, so at least one
    // candidate is expected here.
    assert filtered.size() > 0;
    if (filtered.size() == 1) {
      implementMember(classMember, filtered.get(0), project);
    }
    else {
      final ES6QualifiedNamedElementRenderer<JSClass> elementListCellRenderer = new ES6QualifiedNamedElementRenderer<JSClass>();
      final JBList<JSClass> myList = new JBList<JSClass>(filtered);
      // The callback below reads only getSelectedValue, so a single class is implemented per popup
      // choice.
      myList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      Runnable runnable = () -> {
        final JSClass selectedValue = myList.getSelectedValue();
        // Closing the popup without a selection leaves every class unchanged.
        if (selectedValue == null) return;
        implementMember(classMember, selectedValue, project);
      };
      myList.setCellRenderer(elementListCellRenderer);
      final PopupChooserBuilder builder = new PopupChooserBuilder(myList);
      // Lets the user type to narrow the list of classes.
      elementListCellRenderer.installSpeedSearch(builder);
      builder.setTitle(CodeInsightBundle.message("intention.implement.abstract.method.class.chooser.title"))
        .setItemChoosenCallback(runnable).createPopup().showInBestPositionFor(editor);
    }
  }

  /**
   * Must be false because invoke may show a popup, and implementMember opens its own command and
   * write action.
   */
  public boolean startInWriteAction() {
    return false;
  }

  private static void implementMember(final PsiElement member, final JSClass target, final Project project) {
    // The command makes the whole insertion one undoable step, titled with the family text.
    CommandProcessor.getInstance().executeCommand(project, () -> {
      doImplement((JSNamedElement)member, target, project);
    }, JSBundle.message("javascript.fix.implement.family"), null);
  }

  private static void doImplement(final JSNamedElement member, final JSClass target, final Project project) {
    ApplicationManager.getApplication().runWriteAction(() -> {
      VirtualFile virtualFile = target.getContainingFile().getVirtualFile();
      // The target file may live elsewhere, so it is made writable before its text is changed.
      ReadonlyStatusHandler.ensureFilesWritable(project, virtualFile);
      // Opens and focuses the target file so the new member can be shown; this may return null.
      final Editor editor =
        FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, virtualFile), true);
      // Passes a set holding just this one member.
      TypeScriptImplementMemberUtil.implementMembersForMemberOwner(target, ContainerUtil.createMaybeSingletonSet(member), null, false);
      String memberName = member.getName();
      assert memberName != null;
      // After insertion, the first field or function of the target with the same name gets the
      // caret; if none matches, the caret stays where the editor opened.
      for (Object m : target.getMembers()) {
        if (!(m instanceof TypeScriptField || m instanceof TypeScriptFunction)) continue;
        final String name = ((JSNamedElement)m).getName();
        if (memberName.equals(name)) {
          scrollToMember(editor, (JSNamedElement)m);
          break;
        }
      }
    });
  }

  private static void scrollToMember(Editor editor, final JSNamedElement m) {
    // Skips scrolling when no text editor could be opened for the target file.
    if (editor != null) {
      editor.getCaretModel().moveToOffset(m.getTextOffset());
      editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
    }
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    PsiElement classMember = findClassMember(element);
    if (!(classMember instanceof PsiNamedElement)) {
      return false;
    }

    final JSClass jsClass = JSResolveUtil.getClassOfContext(classMember);
    if (!JSUtils.isAbstractClassOrInterface(jsClass)) {
      return false;
    }
    final JSClass[] derivedTypes = getDerivedTypes(jsClass);
    String name = ((PsiNamedElement)classMember).getName();

    // Text is built from the member's short description on every availability check.
    myText = JSBundle.message("javascript.fix.implement", new JSNamedElementPresenter(classMember).describeWithShortName());

    // Available as soon as one derived type is missing a member with this name.
    return Arrays.stream(derivedTypes)
      .anyMatch((c) -> hasMissingMember(c, name));
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("javascript.fix.implement.family");
  }
}
