package com.intellij.javascript.jest;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.javascript.testFramework.JsTestElementPath;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructure;
import com.intellij.javascript.testFramework.jasmine.JasmineFileStructureBuilder;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.util.ConstantFunction;
import com.intellij.util.ObjectUtils;

import icons.JavaScriptLanguageIcons;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JestSnapshotReferenceLineMarkerProvider extends RelatedItemLineMarkerProvider {

  public static final String TO_MATCH_SNAPSHOT = "toMatchSnapshot";

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement element,
                                          @NotNull Collection<? super RelatedItemLineMarkerInfo> result) {
    // Matching the identifier leaf rather than the call puts at most one marker per occurrence,
    // anchored on the method name.
    if (element.isValid() &&
        element instanceof LeafPsiElement &&
        ((LeafPsiElement)element).getElementType() == JSTokenTypes.IDENTIFIER &&
        element.textMatches(TO_MATCH_SNAPSHOT)) {

      PsiElement parent = element.getParent();
      if (parent instanceof JSReferenceExpression) {
        JSReferenceExpression parentReferenceExpression = (JSReferenceExpression)parent;
        // Requires a qualifier, as in expect(x).toMatchSnapshot, and requires the leaf to be the
        // reference's name, not part of its qualifier.
        if  (parentReferenceExpression.getQualifier() != null &&
            parentReferenceExpression.getReferenceNameElement() == element) {

          RelatedItemLineMarkerInfo<PsiElement> info = createNavigationMarkerIfNeeded(element);
          if (info != null) {
            result.add(info);
          }
        }
      }
    }
  }

  private static @Nullable RelatedItemLineMarkerInfo<PsiElement> createNavigationMarkerIfNeeded(@NotNull PsiElement element) {
    JSFile testFile = ObjectUtils.tryCast(element.getContainingFile(), JSFile.class);
    if (testFile != null && testFile.isTestFile()) {
      JasmineFileStructure jasmineStructure =
        JasmineFileStructureBuilder.getInstance().fetchCachedTestFileStructure(testFile);

      // Outside any suite or test there is no snapshot key to look for, so no marker is made.
      JsTestElementPath path = jasmineStructure.findTestElementPath(element.getTextRange());
      if (path == null) {
        return null;
      }

      VirtualFile snapshotFile = findSnapshotFile(testFile.getVirtualFile());
      PsiFile snapshotPsiFile = snapshotFile != null ? element.getManager().findFile(snapshotFile) : null;
      if (snapshotPsiFile == null) {
        return null;
      }

      GutterIconNavigationHandler<PsiElement> navigationHandler =
        createNavigationHandler(element.getProject(), snapshotFile, path);

      // Tooltip example: names ["math", "adds"] give "Go to 'math adds' snapshot".
      return new RelatedItemLineMarkerInfo<>(
        element,
        element.getTextRange(),
        JavaScriptLanguageIcons.Jest.SnapshotGutter,
        11,
        new ConstantFunction<>("Go to '" + StringUtil.join(path.getAllNames(), " ") + "' snapshot"),
        navigationHandler,
        GutterIconRenderer.Alignment.RIGHT,
        Collections.singletonList(new GotoRelatedItem(snapshotPsiFile, "Jest Snapshot") {
          @Override
          public void navigate() {
            // The related-item entry reuses the gutter handler with no mouse event.
            navigationHandler.navigate(null, snapshotPsiFile);
          }
        })
      );
    }

    return null;
  }

  private static @NotNull GutterIconNavigationHandler<PsiElement> createNavigationHandler(@NotNull Project project,
                                                                                          @NotNull VirtualFile snapshotFile,
                                                                                          @NotNull JsTestElementPath path) {
    // The offset is -1 when the file has no document and the document end when the key is not
    // found. Example: "exports[`math adds" first found at 100 gives 100 + 9 = 109, the start of
    // the name; the first occurrence of that text is used.
    return (e, elt) -> {
      Document document = FileDocumentManager.getInstance().getDocument(snapshotFile);
      int offset = -1;
      if (document != null) {
        offset = document.getTextLength();

        String prefix = "exports[`";
        int ind = StringUtil.indexOf(document.getCharsSequence(), prefix + StringUtil.join(path.getAllNames(), " "));
        if (ind != -1) {
          offset = ind + prefix.length();
        }
      }

      PsiNavigationSupport.getInstance().createNavigatable(project, snapshotFile, offset).navigate(true);
    };
  }

  /**
   * Example: /p/src/sum.test.js maps to /p/src/__snapshots__/sum.test.js.snap; returns null if the
   * file, its parent, the snapshots directory or the .snap file is missing.
   */
  private static @Nullable VirtualFile findSnapshotFile(@Nullable VirtualFile file) {
    if (file == null) {
      return null;
    }
    VirtualFile parent = file.getParent();
    if (parent == null) {
      return null;
    }

    VirtualFile snapshotsDir = parent.findChild("__snapshots__");
    if (snapshotsDir != null) {
      return snapshotsDir.findChild(file.getName() + ".snap");
    }
    return null;
  }
}
