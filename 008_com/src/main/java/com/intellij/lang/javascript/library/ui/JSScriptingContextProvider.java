package com.intellij.lang.javascript.library.ui;

import com.intellij.lang.javascript.library.download.JSDownloadManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The scripting libraries' download: files by URL into a library folder. */
public final class JSScriptingContextProvider {
  private JSScriptingContextProvider() { }

  /**
   * Downloads the URLs through the manager off the event dispatch thread, then gives the files to the consumer on it; a failed
   * download shows its error (titled as the download) and gives nothing.
   */
  public static void doDownload(@NotNull Project project,
                                @NotNull List<String> urls,
                                @NotNull String title,
                                @Nullable Component parent,
                                @NotNull Consumer<List<File>> consumer,
                                @NotNull JSDownloadManager downloadManager) {
    // Downloads block, so they run on a pooled thread and never on the event dispatch thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      List<File> files = new ArrayList<>();
      try {
        // URLs are fetched one after another, and the files come back in list order.
        for (String url : urls) files.add(downloadManager.download(url));
      }
      catch (IOException e) {
        // The dialog is shown on the event dispatch thread. The first failure stops the rest:
        // files already downloaded stay on disk, but the consumer is never called.
        ApplicationManager.getApplication().invokeLater(() -> {
          // With no parent component, the dialog is tied to the project instead.
          if (parent != null) Messages.showErrorDialog(parent, e.getMessage(), title);
          else Messages.showErrorDialog(project, e.getMessage(), title);
        });
        return;
      }
      ApplicationManager.getApplication().invokeLater(() -> consumer.consume(files));
    });
  }
}
