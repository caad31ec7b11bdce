package com.intellij.lang.javascript.library.download;

import com.intellij.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Downloads files by URL into a target folder, each under the name getResultFileName gives (by default the URL's file name).
 */
public class JSDownloadManager {
  private final String myTargetPath;
  private final String myResultName;
  private String myActualSource;

  public JSDownloadManager(@NotNull String targetPath, @Nullable String resultName) {
    myTargetPath = targetPath;
    myResultName = resultName;
  }

  /** The URL being downloaded. */
  public String getActualSource() {
    return myActualSource;
  }

  /** The name of the downloaded file: the given result name, else the URL's file name with the extension. */
  public String getResultFileName(@NotNull String extension, boolean name) {
    if (myResultName != null) return myResultName;
    String fileName = PathUtil.getFileName(myActualSource);
    return fileName.isEmpty() ? extension : fileName;
  }

  /** Downloads the URL into the target folder; the file. */
  @NotNull
  public File download(@NotNull String url) throws IOException {
    // Set before the name is worked out, since getResultFileName reads it. It stays set even when
    // the download below fails.
    myActualSource = url;
    String fileName = PathUtil.getFileName(url);
    // The extension is what follows the last dot: "lib.min.js" gives "js", and a name with no dot
    // gives an empty extension.
    int dot = fileName.lastIndexOf('.');
    File target = new File(myTargetPath, getResultFileName(dot < 0 ? "" : fileName.substring(dot + 1), true));
    // The target folder may not exist yet. createDirectories does nothing for one that already
    // does.
    Files.createDirectories(target.getParentFile().toPath());
    try (InputStream stream = new URL(url).openStream()) {
      // An existing file of the same name is overwritten.
      Files.copy(stream, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return target;
  }
}
