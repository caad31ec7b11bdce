package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reading a file's content (local or remote), stopping when the progress is cancelled.
 */
public final class FileTransferUtil {
  private FileTransferUtil() {
  }

  @NotNull
  public static byte[] getContent(@NotNull FileObject file, @Nullable ProgressIndicator pi) throws IOException {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    try (InputStream in = file.getContent().getInputStream()) {
      byte[] buffer = new byte[8192];
      // The loop ends at end of stream. checkCanceled throws between buffers, so a cancelled read
      // never returns partial content.
      for (int n; (n = in.read(buffer)) > 0; ) {
        if (pi != null) pi.checkCanceled();
        result.write(buffer, 0, n);
      }
    }
    finally {
      // The file's content is closed too, even when reading failed or was cancelled.
      file.getContent().close();
    }
    return result.toByteArray();
  }
}
