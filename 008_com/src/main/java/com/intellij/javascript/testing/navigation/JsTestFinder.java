/*
 * Pairs JavaScript-family source files with their test files, in both directions, for the IDE's
 * test navigation. Going from source to test, it appends each known suffix to the source base name
 * and looks first beside the file and in test-named subfolders. Only when that finds nothing does
 * it search the whole project by file name. Independently, it mirrors the file's path under test
 * folders of each ancestor up to the content root. The test-to-source path strips a matching
 * suffix and mirrors back the same way, and both directions end by merging, deduplicating and
 * sorting the hits.
 */
package com.intellij.javascript.testing.navigation;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.testIntegration.TestFinder;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ComparatorUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsTestFinder implements TestFinder {
  /**
   * Appended to a source base name to build a candidate test name, or stripped from a test base
   * name to recover the source name; "foo" + ".spec" + ".js" gives "foo.spec.js". More than one
   * suffix can match a name, as "foo.Tests" ends with both ".Tests" and "Tests", and every match
   * is tried.
   */
  private static final String[] SUFFIXES = {"-spec", "_spec", ".spec", "Spec", ".Spec",
    "-test", "_test", ".test", "Test", ".Test",
    "-tests", "_tests", ".tests", "Tests", ".Tests"};
  /**
   * Folder names treated as test folders, both as direct children of a source folder and as
   * ancestors when paths are mirrored.
   */
  private static final String[] TEST_DIR_NAMES = {"spec", "test", "specs", "tests", "testSrc", "__tests__"};
  /**
   * Extra extensions a test may have for a source of a given extension, so "foo.vue" is also
   * paired with "foo.spec.js" or "foo.spec.ts". For any other extension MultiMap.get yields an
   * empty collection, so the inner loops that use it do nothing.
   */
  private static final MultiMap<String, String> SRC_EXT_TO_EXTRA_TEST_EXT_MAP = MultiMap.create();

  static {
    SRC_EXT_TO_EXTRA_TEST_EXT_MAP.put("vue", ContainerUtil.newArrayList("js", "ts"));
  }

  /**
   * Inverse of the map above (js to vue, ts to vue); its static block must run after the one
   * filling the source map, which the textual order of the blocks guarantees.
   */
  private static final MultiMap<String, String> TEST_EXT_TO_EXTRA_SRC_EXT_MAP = new MultiMap<>();

  static {
    for (Map.Entry<String, Collection<String>> entry : SRC_EXT_TO_EXTRA_TEST_EXT_MAP.entrySet()) {
      for (String value : entry.getValue()) {
        TEST_EXT_TO_EXTRA_SRC_EXT_MAP.putValue(value, entry.getKey());
      }
    }
  }

  @Override
  public @Nullable PsiElement findSourceElement(@NotNull PsiElement from) {
    // The source element is the whole file (the original, not a PSI copy), or null when it is
    // neither a JS file nor a ".vue" file.
    return getSourceFile(from);
  }

  @Override
  public @NotNull Collection<PsiElement> findTestsForClass(@NotNull PsiElement element) {
    PsiFile psiFile = getSourceFile(element);
    VirtualFile file = psiFile != null ? psiFile.getVirtualFile() : null;
    // A JS file flagged as a test yields no tests, while a ".vue" file that is not a JSFile always
    // goes on to the search.
    if (file == null || psiFile instanceof JSFile && ((JSFile)psiFile).isTestFile()) {
      return Collections.emptyList();
    }
    List<VirtualFile> testFiles = findTestFiles(element.getProject(), file);
    return toPsiFiles(element.getManager(), testFiles);
  }

  /**
   * Builds its result in up to three stages and lets sortAndUnique remove the overlaps. For
   * "foo.vue" the first stage tries names such as "foo-spec.vue", then "foo-spec.js" and
   * "foo-spec.ts" project-wide, and so on for every suffix.
   */
  private static @NotNull List<VirtualFile> findTestFiles(@NotNull Project project, @NotNull VirtualFile srcFile) {
    final String nameWithoutExtension = srcFile.getNameWithoutExtension();
    final String extension = srcFile.getExtension();
    List<VirtualFile> result = ContainerUtil.newArrayList();

    VirtualFile srcDir = srcFile.getParent();
    if (srcDir == null) return Collections.emptyList();
    // 1st priority - in the same dir or its test dirs; extra extensions are searched project-wide
    for (String suffix : SUFFIXES) {
      addTestFilesWithSuffixRelative(result, srcDir, nameWithoutExtension, suffix, extension);
      for (String extraTestExtension : SRC_EXT_TO_EXTRA_TEST_EXT_MAP.get(extension)) {
        addTestFilesWithSuffix(result, project, nameWithoutExtension, suffix, extraTestExtension);
      }
    }

    // The project-wide search by exact file name runs only when no local candidate turned up, so a
    // same-named test elsewhere cannot crowd out one beside the source.
    if (result.isEmpty()) {
      for (String suffix : SUFFIXES) {
        addTestFilesWithSuffix(result, project, nameWithoutExtension, suffix, extension);
        for (String extraTestExtension : SRC_EXT_TO_EXTRA_TEST_EXT_MAP.get(extension)) {
          addTestFilesWithSuffix(result, project, nameWithoutExtension, suffix, extraTestExtension);
        }
      }
    }

    // Path mirroring is added whatever the earlier stages found.
    List<VirtualFile> testFiles = findSameNamedFiles(project, srcFile, true);
    result.addAll(testFiles);
    return sortAndUnique(project, result, srcFile);
  }

  private static void addTestFilesWithSuffixRelative(@NotNull List<VirtualFile> result,
                                                     @NotNull VirtualFile sourceFileDir,
                                                     @NotNull String sourceFileNameWithoutExtension,
                                                     @NotNull String testFileNameSuffix,
                                                     @Nullable String testFileExtension) {
    String testFileName = sourceFileNameWithoutExtension + testFileNameSuffix;
    // A file without an extension has a null extension, so the candidate is just base name plus
    // suffix, with no trailing dot.
    if (testFileExtension != null) testFileName += "." + testFileExtension;
    tryAdd(sourceFileDir.findChild(testFileName), result);
    for (String testDirName : TEST_DIR_NAMES) {
      VirtualFile testDir = sourceFileDir.findChild(testDirName);
      // A test-named child that is missing, invalid or a plain file is skipped.
      if (testDir == null || !testDir.isValid() || !testDir.isDirectory()) continue;
      tryAdd(testDir.findChild(testFileName), result);
    }
  }

  private static void addTestFilesWithSuffix(@NotNull List<VirtualFile> result,
                                             @NotNull Project project,
                                             @NotNull String sourceFileNameWithoutExtension,
                                             @NotNull String testFileNameSuffix,
                                             @Nullable String testFileExtension) {
    String testFileName = sourceFileNameWithoutExtension + testFileNameSuffix;
    if (testFileExtension != null) testFileName += "." + testFileExtension;
    // Exact file-name lookup limited to project content, so same-named files from any folder in
    // the project are collected.
    result.addAll(FilenameIndex.getVirtualFilesByName(
      project, testFileName, GlobalSearchScope.projectScope(project)));
  }

  /**
   * @param searchForTest to search test or src file
   */
  private static @NotNull List<VirtualFile> findSameNamedFiles(@NotNull Project project,
                                                               @NotNull VirtualFile file,
                                                               boolean searchForTest) {
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    VirtualFile contentRoot = fileIndex.getContentRootForFile(file, false);
    // Without a valid content root there is no upper bound for the ancestor walk, so mirroring is
    // abandoned.
    if (contentRoot == null || !contentRoot.isValid()) return Collections.emptyList();

    VirtualFile dir = file.getParent();
    List<VirtualFile> path = ContainerUtil.newArrayList();
    // Collects the file's parent and each ancestor up to and including the content root.
    while (dir != null) {
      path.add(dir);
      if (contentRoot.equals(dir)) break;
      dir = dir.getParent();
    }
    // For "root/src/a/foo.js" the path becomes [root, src, a].
    Collections.reverse(path);
    // the 1st item is closest to contentRoot and so on

    List<VirtualFile> result = ContainerUtil.newSmartList();

    if (searchForTest) {
      // Walks each adjacent pair on the path (ancestor, its child on the path). For every test
      // folder under the ancestor, the file's path relative to that child is resolved inside the
      // test folder. With "root/src/a/foo.js" and pair (root, src), "a/foo.js" is looked up as
      // "root/test/a/foo.js", with the same file name and no suffix.
      for (int i = 0; i < path.size() - 1; i++) {
        VirtualFile srcDir = path.get(i + 1);
        List<VirtualFile> testDirs = findTestDirs(path.get(i));
        for (VirtualFile testDir : testDirs) {
          // When the path itself runs through this test folder, the relative lookup would return
          // the file itself.
          if (testDir.equals(srcDir)) continue;
          VirtualFile testFile = findFileWithSameRelativePath(file, srcDir, testDir);
          if (testFile != null) result.add(testFile);
        }
      }
    }
    else {
      // Reverse case: whenever a path folder has a test-folder name, every sibling of it is tried
      // as a base. "root/test/a/foo.js" with pair (root, test) resolves "a/foo.js" under each
      // child of root, such as "root/src/a/foo.js".
      for (int i = 0; i < path.size() - 1; i++) {
        VirtualFile testDir = path.get(i + 1);
        if (!ArrayUtil.contains(testDir.getName(), TEST_DIR_NAMES)) continue;
        for (VirtualFile child : path.get(i).getChildren()) {
          if (testDir.equals(child)) continue;
          VirtualFile srcFile = findFileWithSameRelativePath(file, testDir, child);
          if (srcFile != null) result.add(srcFile);
        }
      }
    }

    return result;
  }

  private static @Nullable VirtualFile findFileWithSameRelativePath(@NotNull VirtualFile file,
                                                                    @NotNull VirtualFile oldBaseDir,
                                                                    @NotNull VirtualFile newBaseDir) {
    // getRelativePath gives null when the file is not under oldBaseDir, and then nothing is looked
    // up.
    final String relativePath = VfsUtilCore.getRelativePath(file, oldBaseDir);
    return relativePath != null ? newBaseDir.findFileByRelativePath(relativePath) : null;
  }

  private static @NotNull List<VirtualFile> findTestDirs(@NotNull VirtualFile commonParent) {
    List<VirtualFile> result = ContainerUtil.newSmartList();
    for (String name : TEST_DIR_NAMES) {
      VirtualFile testDir = commonParent.findChild(name);
      // Only existing, valid folders count as test folders.
      if (testDir == null || !testDir.isDirectory() || !testDir.isValid()) continue;
      result.add(testDir);
    }
    return result;
  }

  @Override
  public @NotNull Collection<PsiElement> findClassesForTest(@NotNull PsiElement element) {
    // Any JSFile with a virtual file is accepted here without an isTestFile check, so its name is
    // always tried as a test name; a ".vue" file that is not a JSFile is rejected.
    final JSFile psiFile = getTestFile(element);
    final VirtualFile file = psiFile != null ? psiFile.getVirtualFile() : null;
    if (file == null) return Collections.emptyList();
    List<VirtualFile> testFiles = findSourceFiles(element.getProject(), file);
    return toPsiFiles(element.getManager(), testFiles);
  }

  private static @NotNull List<VirtualFile> findSourceFiles(@NotNull Project project, @NotNull VirtualFile testFile) {
    final String nameWithoutExtension = testFile.getNameWithoutExtension();
    final String extension = testFile.getExtension();
    List<VirtualFile> result = ContainerUtil.newArrayList();

    VirtualFile testFileDir = testFile.getParent();
    if (testFileDir == null) return Collections.emptyList();
    // For "foo.spec.ts" the base name is "foo.spec", so ".spec" matches and srcName is "foo". That
    // name is tried as "foo.ts" and then "foo.vue" from the reverse extension map.
    for (String suffix : SUFFIXES) {
      if (nameWithoutExtension.endsWith(suffix)) {
        String srcName = nameWithoutExtension.substring(0, nameWithoutExtension.length() - suffix.length());
        addSourceFilesWithoutSuffixRelative(result, testFileDir, srcName, extension);
        for (String extraSrcExtension : TEST_EXT_TO_EXTRA_SRC_EXT_MAP.get(extension)) {
          addSourceFilesWithoutSuffixRelative(result, testFileDir, srcName, extraSrcExtension);
        }
      }
    }

    // Project-wide fallback, taken only when no suffix-stripped name was found locally.
    if (result.isEmpty()) {
      for (String suffix : SUFFIXES) {
        if (nameWithoutExtension.endsWith(suffix)) {
          addSourceFilesWithoutSuffix(result, project, nameWithoutExtension, suffix, extension);
          for (String extraSrcExtension : TEST_EXT_TO_EXTRA_SRC_EXT_MAP.get(extension)) {
            addSourceFilesWithoutSuffix(result, project, nameWithoutExtension, suffix, extraSrcExtension);
          }
        }
      }
    }

    List<VirtualFile> srcFiles = findSameNamedFiles(project, testFile, false);
    result.addAll(srcFiles);
    return sortAndUnique(project, result, testFile);
  }

  private static void addSourceFilesWithoutSuffix(@NotNull List<VirtualFile> result,
                                                  @NotNull Project project,
                                                  @NotNull String testFileNameWithoutExtension,
                                                  @NotNull String testFileNameSuffix,
                                                  @Nullable String sourceFileExtension) {
    if (testFileNameWithoutExtension.endsWith(testFileNameSuffix)) {
      String srcName = testFileNameWithoutExtension.substring(0, testFileNameWithoutExtension.length() - testFileNameSuffix.length());
      // A null source extension leaves the bare stripped name, with no dot appended.
      if (sourceFileExtension != null) srcName += "." + sourceFileExtension;
      result.addAll(FilenameIndex.getVirtualFilesByName(
        project, srcName, GlobalSearchScope.projectScope(project)));
    }
  }

  private static void addSourceFilesWithoutSuffixRelative(@NotNull List<VirtualFile> result,
                                                          @NotNull VirtualFile testFileDir,
                                                          @NotNull String srcName,
                                                          @Nullable String sourceFileExtension) {
    if (sourceFileExtension != null) srcName += "." + sourceFileExtension;
    tryAdd(testFileDir.findChild(srcName), result);
    // The parent is searched only when the test sits directly in a test-named folder, so
    // "src/__tests__/foo.test.js" finds "src/foo.js".
    if (ArrayUtil.contains(testFileDir.getName(), TEST_DIR_NAMES)) {
      VirtualFile dir = testFileDir.getParent();
      if (dir != null && dir.isValid()) {
        tryAdd(dir.findChild(srcName), result);
      }
    }
  }

  private static void tryAdd(@Nullable VirtualFile file, @NotNull List<VirtualFile> result) {
    // findChild can return a folder of the same name, so folders, nulls and invalid files are
    // filtered out here.
    if (file != null && file.isValid() && !file.isDirectory()) {
      result.add(file);
    }
  }

  @Override
  public boolean isTest(@NotNull PsiElement element) {
    final JSFile file = getTestFile(element);
    // A file counts as a test only when it is a JSFile that reports itself as a test file.
    return file != null && file.isTestFile();
  }

  private static @Nullable JSFile getTestFile(@NotNull PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    // getOriginalFile maps a PSI copy back to the real file, which is the one with a virtual file
    // to search from.
    if (psiFile != null) psiFile = psiFile.getOriginalFile();
    final JSFile jsFile = ObjectUtils.tryCast(psiFile, JSFile.class);
    return jsFile == null || jsFile.getVirtualFile() == null ? null : jsFile;
  }

  private static @Nullable PsiFile getSourceFile(@NotNull PsiElement element) {
    PsiFile psiFile = element.getContainingFile();
    if (psiFile != null) psiFile = psiFile.getOriginalFile();
    if (psiFile == null || psiFile.getVirtualFile() == null) return null;
    // Non-JS files pass only when their name ends with ".vue".
    if (!(psiFile instanceof JSFile) && !psiFile.getName().endsWith(".vue")) return null;
    return psiFile;
  }

  private static @NotNull List<PsiElement> toPsiFiles(@NotNull PsiManager manager,
                                                      @NotNull List<VirtualFile> testFiles) {
    // Files for which PsiManager gives no PSI file map to null and are dropped by the filter
    // below.
    List<PsiFile> psiFiles = ContainerUtil.map(testFiles, manager::findFile);
    return ContainerUtil.filter(psiFiles, Condition.NOT_NULL);
  }

  private static @NotNull List<VirtualFile> sortAndUnique(@NotNull Project project,
                                                          @NotNull Collection<VirtualFile> relatedFiles,
                                                          @NotNull VirtualFile contextFile) {
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    // When the context file has no content root this is null, and equalsNullable then counts any
    // file without a root as being from the same root.
    final VirtualFile contentRoot = fileIndex.getContentRootForFile(contextFile, true);
    // The hash set removes the duplicates left by the overlapping search stages, which can find
    // the same file more than once.
    List<Data> list = ContainerUtil.map(ContainerUtil.newHashSet(relatedFiles), file -> {
      VirtualFile fileContentRoot = fileIndex.getContentRootForFile(file, false);
      return new Data(file, ComparatorUtil.equalsNullable(fileContentRoot, contentRoot));
    });

    // Files under the context file's content root come first, then the rest in order of their full
    // path string. This makes the order stable even though the hash set has none.
    Collections.sort(list, (d1, d2) -> {
      if (d1.myFromTheSameContentRoot != d2.myFromTheSameContentRoot) {
        return d1.myFromTheSameContentRoot ? -1 : 1;
      }
      return d1.myFile.getPath().compareTo(d2.myFile.getPath());
    });

    return ContainerUtil.map(list, data -> data.myFile);
  }

  /**
   * Pairs each file with its precomputed same-root flag so the comparator doesn't query the file
   * index on every comparison.
   */
  private static class Data {
    private final VirtualFile myFile;
    private final boolean myFromTheSameContentRoot;

    Data(@NotNull VirtualFile file, boolean fromTheSameContentRoot) {
      myFile = file;
      myFromTheSameContentRoot = fromTheSameContentRoot;
    }
  }
}
