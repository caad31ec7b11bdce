package com.intellij.database.run.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.util.Consumer;
import com.intellij.util.containers.JBIterable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses the console something runs in.
 */
public final class ChooseConsoleAction {
  private ChooseConsoleAction() {
  }

  /**
   * A runner per data source, named after it: it makes a new console of the data source (running statements from the editor, if
   * one is given) and hands it to the consumer.
   */
  @NotNull
  public static List<PersistenceConsoleProvider.Runner> getRunners(@NotNull JBIterable<? extends DbDataSource> dataSources,
                                                                   @NotNull Project project,
                                                                   @Nullable Editor editor,
                                                                   @NotNull Consumer<? super JdbcConsole> consumer) {
    List<PersistenceConsoleProvider.Runner> runners = new ArrayList<>();
    for (DbDataSource dataSource : dataSources) {
      LocalDataSource localDataSource = DbImplUtil.getMaybeLocalDataSource(dataSource);
      // Data sources without a local data source get no runner, so the list can be shorter than
      // the input, or empty.
      if (localDataSource == null) continue;
      // Each runner is named after its data source, so names repeat when data sources share one.
      runners.add(new PersistenceConsoleProvider.Runner(dataSource.getName()) {
        @Override
        public void run() {
          // Each run creates a new console; the editor may be null.
          consumer.consume(JdbcConsole.create(project, localDataSource, editor));
        }
      });
    }
    return runners;
  }
}
