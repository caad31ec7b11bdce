package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * package.json files: finding them, their data (parsed once per change of the file or its unsaved document), and the
 * properties of their tree.
 */
public final class PackageJsonUtil {
  public static final String FILE_NAME = "package.json";

  /**
   * Key of the parse cache kept on each package.json VirtualFile.
   */
  private static final Key<CachedData> DATA_KEY = Key.create("PackageJsonUtil.data");

  private PackageJsonUtil() {
  }

  public static boolean isPackageJsonFile(@Nullable VirtualFile file) {
    // The name must match exactly, so "Package.json" is not taken.
    return file != null && !file.isDirectory() && FILE_NAME.equals(file.getName());
  }

  public static boolean isPackageJsonFile(@Nullable PsiElement element) {
    // A JSON file with no virtual file behind it gives false.
    return element instanceof JsonFile && isPackageJsonFile(((JsonFile)element).getVirtualFile());
  }

  @Nullable
  public static VirtualFile findChildPackageJsonFile(@Nullable VirtualFile dir) {
    if (dir == null || !dir.isValid() || !dir.isDirectory()) {
      return null;
    }
    VirtualFile child = dir.findChild(FILE_NAME);
    // A folder named package.json is ignored.
    return child != null && child.isValid() && !child.isDirectory() ? child : null;
  }

  /** The nearest package.json: in the folder itself (or the file's folder), else in the folders above. */
  @Nullable
  public static VirtualFile findUpPackageJson(@NotNull VirtualFile fileOrDir) {
    // A folder is searched itself, and a file is searched from its folder.
    for (VirtualFile dir = fileOrDir.isDirectory() ? fileOrDir : fileOrDir.getParent(); dir != null; dir = dir.getParent()) {
      VirtualFile packageJson = findChildPackageJsonFile(dir);
      if (packageJson != null) {
        return packageJson;
      }
    }
    return null;
  }

  /**
   * Hands the package.json files from the file's folder upward to the processor until it returns false; the walk stays
   * inside the project's content where the start is inside it.
   */
  public static void processUpPackageJsonFiles(@NotNull Project project,
                                               @NotNull VirtualFile fileOrDir,
                                               @NotNull Processor<? super VirtualFile> processor) {
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    // A start outside the content walks up to the file-system root.
    boolean inContent = index.isInContent(fileOrDir);
    for (VirtualFile dir = fileOrDir.isDirectory() ? fileOrDir : fileOrDir.getParent(); dir != null; dir = dir.getParent()) {
      // The first folder outside the content ends the walk, so no package.json above the project
      // is given.
      if (inContent && !index.isInContent(dir)) {
        break;
      }
      VirtualFile packageJson = findChildPackageJsonFile(dir);
      if (packageJson != null && !processor.process(packageJson)) {
        break;
      }
    }
  }

  /** The data of the file as it is now: its unsaved document's text, else its text on disk. */
  @NotNull
  public static PackageJsonData getOrCreateData(@NotNull VirtualFile packageJson) {
    Document document = FileDocumentManager.getInstance().getCachedDocument(packageJson);
    // While the file has an open document, its stamp is used, because unsaved edits change it but
    // not the file's stamp.
    long stamp = document != null ? document.getModificationStamp() : packageJson.getModificationStamp();
    CachedData cached = packageJson.getUserData(DATA_KEY);
    // Stamp and source must both match, so data parsed from disk is not reused for a document
    // whose stamp has the same number.
    if (cached != null && cached.myStamp == stamp && cached.myFromDocument == (document != null)) {
      return cached.myData;
    }
    PackageJsonData data = PackageJsonData.parse(packageJson, document);
    // No lock is held. Concurrent callers may each parse and store, and the last store stays.
    packageJson.putUserData(DATA_KEY, new CachedData(data, stamp, document != null));
    return data;
  }

  @Nullable
  public static JsonFile getContainingPackageJsonFile(@Nullable PsiElement element) {
    PsiFile file = element != null ? element.getContainingFile() : null;
    return isPackageJsonFile(file) ? (JsonFile)file : null;
  }

  @Nullable
  public static JsonProperty findContainingProperty(@Nullable PsiElement element) {
    // With false, an element that is itself a property is returned.
    return PsiTreeUtil.getParentOfType(element, JsonProperty.class, false);
  }

  /** The property of the file's top-level object that holds the element (or is it). */
  @Nullable
  public static JsonProperty findContainingTopLevelProperty(@Nullable PsiElement element) {
    JsonProperty property = findContainingProperty(element);
    while (property != null) {
      PsiElement parent = property.getParent();
      // A top-level property sits in the object that is the file's top value. Example: inside
      // "scripts": {"build": "x"}, the "build" property gives "scripts".
      if (parent instanceof JsonObject && parent.getParent() instanceof JsonFile) {
        return property;
      }
      // The search starts at the object, not the property, so each pass climbs one property
      // outward.
      property = PsiTreeUtil.getParentOfType(parent, JsonProperty.class, false);
    }
    return null;
  }

  /** The top-level property of that name of a package.json tree. */
  @Nullable
  public static JsonProperty findTopLevelProperty(@NotNull JsonFile packageJson, @NotNull String name) {
    JsonValue value = packageJson.getTopLevelValue();
    // A file whose top value is an array or is missing gives null.
    return value instanceof JsonObject ? ((JsonObject)value).findProperty(name) : null;
  }

  /**
   * Parsed data with the stamp and the source it was parsed from.
   */
  private static final class CachedData {
    private final PackageJsonData myData;
    private final long myStamp;
    private final boolean myFromDocument;

    private CachedData(@NotNull PackageJsonData data, long stamp, boolean fromDocument) {
      myData = data;
      myStamp = stamp;
      myFromDocument = fromDocument;
    }
  }
}
