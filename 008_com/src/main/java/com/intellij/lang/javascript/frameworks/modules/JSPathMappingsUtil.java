/*
 * Resolves JavaScript module path mappings, where a pattern is split at its first "*" and the text
 * that star covers is carried over into the mapping targets. findMaxElementByPaths picks the
 * matching pattern with the longest literal prefix and returns the captured star text. getMappings
 * filters that pattern's targets by whether they end with a star, and replaceStarForMapping fills
 * the captured text in. The path helpers then turn a target into a canonical string or a
 * VirtualFile, either relative to a base directory or absolute.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSPathMappingsUtil {
  @Contract(pure = true)
  public static String replaceStarForMapping(@NotNull String mapping, @Nullable String matchedStar) {
    return matchedStar != null ? mapping.replace("*", matchedStar) : mapping;
  }

  public static boolean checkMappingPattern(@NotNull String path, @NotNull Pattern pattern) {
    Matcher m = pattern.matcher(path);
    // find() rather than matches(), so an unanchored pattern succeeds when it matches any part of
    // the path.
    return m.find();
  }


  @Contract(pure = true, value = "null, _ -> null")
  public static @Nullable Pattern createMappingPattern(@Nullable String pattern, @Nullable VirtualFile contextFile) {
    if (pattern == null) return null;

    // A null context file counts as case-sensitive, so flag 0 is used and matching is exact.
    return Pattern.compile(pattern, isCaseSensitive(contextFile) ? 0 : Pattern.CASE_INSENSITIVE);
  }

  @Contract(pure = true)
  private static boolean isCaseSensitive(@Nullable VirtualFile configDir) {
    if (configDir == null) return true;

    final VirtualFileSystem fs = configDir.getFileSystem();
    return fs.isCaseSensitive();
  }

  public static @Nullable <T extends JSModulePattern>
  Pair<T, String> findMaxElementByPaths(@NotNull String textToMatch,
                                        @NotNull Collection<? extends T> paths) {

    // Starts at -1 so a pattern with an empty prefix, such as "*" (prefix length 0), can still
    // win.
    int longestMatchPrefixLength = -1;
    @Nullable Pair<T, String> matchedElement = null;

    for (T path : paths) {
      String pattern = path.getPattern();

      int prefixMatchIndex = pattern.indexOf("*");
      int suffixMatchIndex = prefixMatchIndex + 1;

      // A starts-with pattern uses its whole text as the prefix with an empty suffix, so "lib"
      // matches "lib/x" and captures "/x".
      if (path.canStartWith()) {
        prefixMatchIndex = pattern.length();
        suffixMatchIndex = prefixMatchIndex;
      }

      // A starless pattern must equal the text exactly and returns at once with a null star, ahead
      // of any wildcard match found so far.
      if (prefixMatchIndex == -1) { // exact path mapping
        if (pattern.equals(textToMatch)) return Pair.create(path, null);
      }
      else {
        // pattern
        final String prefix = pattern.substring(0, prefixMatchIndex);
        final String suffix = pattern.substring(suffixMatchIndex);
        if (checkPrefix(textToMatch, prefix, suffix)) {
          final int prefixLength = prefix.length();
          // Strict comparison keeps the earlier pattern in iteration order when two prefixes have
          // equal length.
          if (prefixLength > longestMatchPrefixLength) {
            longestMatchPrefixLength = prefixLength;
            // For "@app/foo/bar.js" against prefix "@app/" and suffix ".js", the captured star is
            // "foo/bar".
            matchedElement = Pair.create(path, textToMatch.substring(prefix.length(), textToMatch.length() - suffix.length()));
          }
        }
      }
    }
    return matchedElement;
  }

  @Contract(pure = true)
  private static boolean checkPrefix(@NotNull String unquotedRefText, @NotNull String prefix, @NotNull String suffix) {
    // The length check stops prefix and suffix from overlapping: "ab*ba" against "aba" passes both
    // startsWith and endsWith, but 3 < 4 rejects it and keeps the substring range valid.
    return unquotedRefText.length() >= prefix.length() + suffix.length() &&
           unquotedRefText.startsWith(prefix) && unquotedRefText.endsWith(suffix);
  }

  @Contract(pure = true)
  public static boolean isPatternOrMappingEndsWithStar(@NotNull String patternOrMapping) {
    return patternOrMapping.endsWith("/*") || patternOrMapping.endsWith("\\*");
  }

  @Contract(pure = true)
  public static @Nullable VirtualFile getPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    // For an absolute mapping baseUrl is ignored and the lookup goes to the local file system.
    if (FileUtil.isAbsolute(mapping)) {
      return LocalFileSystem.getInstance().findFileByPath(mapping);
    }
    return getPathRelativeBaseUrl(baseUrl, mapping);
  }

  @Contract(pure = true)
  public static @Nullable VirtualFile getPathRelativeBaseUrl(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    // Backslashes become "/" and "." and ".." segments are collapsed before the relative lookup.
    final String path = FileUtil.toCanonicalPath(FileUtil.toSystemIndependentName(mapping), '/');
    // todo why do we need valid check here?
    return baseUrl.isValid() ? baseUrl.findFileByRelativePath(path) : null;
  }

  @Contract(pure = true)
  public static String getPatternOrMappingWithoutStar(@NotNull String patternOrMapping) {
    int length = patternOrMapping.length();
    return patternOrMapping.endsWith("*") ? patternOrMapping.substring(0, patternOrMapping.length() > 2 ? length - 2 : 1) : patternOrMapping;
  }

  /**
   * @param matchedPattern Pattern which was matched to some string
   * @param matchedStar    Part of a matched string that was covered by the asterisk
   *                       in the found {@code pattern}. It will be {@code null}
   *                       if pattern were absolute (i.e. didn't end with asterisk)
   * @param endsWithStar   If true, only endedWithAsterisk
   *                       mappings are returned. Otherwise, returned array contains only mappings
   *                       which don't end with an asterisk
   * @return Nested mappings for the found pattern, filtered by {@code endsWithStar}
   */
  @Contract(pure = true)
  public static Collection<String> getMappings(@NotNull JSModulePathSubstitution matchedPattern,
                                               String matchedStar,
                                               boolean endsWithStar) {
    String pattern = matchedPattern.getPattern();
    boolean patternEndsWithStart = matchedStar != null && (isPatternOrMappingEndsWithStar(pattern) || matchedPattern.canStartWith());
    Collection<String> result = ContainerUtil.newArrayList();

    for (String mapping : matchedPattern.getMappings()) {
      // When the pattern is not a star pattern, every mapping counts as starless, so a request
      // with endsWithStar true returns an empty list.
      boolean mappingEndsWithStar = patternEndsWithStart && (isPatternOrMappingEndsWithStar(mapping) || matchedPattern.canStartWith());
      if (mappingEndsWithStar == endsWithStar) {
        result.add(mapping);
      }
    }

    return result;
  }

  @Contract(pure = true)
  public static String getStringPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    return getStringPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl.getPath(), mapping);
  }

  @Contract(pure = true)
  public static @NotNull String getStringPathRelativeBaseUrlOrSelfIfAbsolute(@NotNull String canonicalUrl, @NotNull String mapping) {
    // An absolute mapping is returned as given, without canonicalisation.
    if (FileUtil.isAbsolute(mapping)) {
      return mapping;
    }
    final String canonicalMapping = FileUtil.toSystemIndependentName(mapping);
    // With an empty base no separator is added, so the result stays relative; a leading "/" on the
    // mapping is stripped so it joins under the base, and "/proj" with "./src/../lib" gives
    // "/proj/lib".
    if (!canonicalUrl.isEmpty()) {
      canonicalUrl = canonicalUrl + "/";
    }
    return FileUtil.toCanonicalPath(canonicalUrl + (canonicalMapping.startsWith("/") ? canonicalMapping.substring(1) : canonicalMapping), '/');
  }

  @Contract(pure = true)
  public static VirtualFile getRelativeOrAbsoluteFilePath(@NotNull String path, VirtualFile baseDir) {
    // A blank path, or one that canonicalises to empty, resolves to baseDir itself.
    if (StringUtil.isEmptyOrSpaces(path)) {
      return baseDir;
    }
    String normalizedPath = FileUtil.toSystemIndependentName(FileUtil.toCanonicalPath(path));
    if (StringUtil.isEmpty(normalizedPath)) return baseDir;
    // Whether the path is absolute is decided from the raw input, not the normalised form.
    if (!FileUtil.isAbsolute(path)) {
      return baseDir.findFileByRelativePath(normalizedPath);
    }
    return LocalFileSystem.getInstance().findFileByPath(normalizedPath);
  }

  @Contract(pure = true)
  public static @NotNull JSModulePattern createPatternForString(@NotNull String partOfString, boolean canStartWith) {
    // Anonymous pattern with fixed text and starts-with flag, usable as input to
    // findMaxElementByPaths.
    return new JSModulePattern() {
      @Contract(pure = true)
      @Override
      public @NotNull String getPattern() {
        return partOfString;
      }

      @Override
      public boolean canStartWith() {
        return canStartWith;
      }
    };
  }

  @Contract(pure = true)
  public static AsteriskCount hasZeroOrOneAsteriskCharacter(String str) {
    boolean found = false;
    final int len = str.length();
    for (int i = 0; i < len; i++) {
      if (str.charAt(i) == '*') {
        // Returns as soon as a second star is seen, without scanning the rest.
        if (found) {
          return AsteriskCount.MORE;
        }
        found = true;
      }
    }
    return found ? AsteriskCount.ONE : AsteriskCount.ZERO;
  }

  public enum AsteriskCount {
    ZERO,
    ONE,
    MORE
  }
}
