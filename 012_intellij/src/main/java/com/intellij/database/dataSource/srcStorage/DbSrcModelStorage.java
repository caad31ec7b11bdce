package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.introspection.IntrospectionModels;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.MemoryTextStorage;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.script.CompositeText;
import com.intellij.database.util.GuardedRef;
import com.intellij.openapi.application.TransactionId;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The source texts of one data source's model (routines, views as the database has them). Texts dropped while a
 * write session is open are let go when it closes.
 */
public class DbSrcModelStorage implements ModelTextStorage {
  private final @Nullable Project myProject;
  private final @Nullable String myDataSourceId;
  private final ModelTextStorage myTexts = new MemoryTextStorage();
  private int mySessions;

  public DbSrcModelStorage(@Nullable Project project, @Nullable String dataSourceId) {
    myProject = project;
    myDataSourceId = dataSourceId;
  }

  /**
   * Makes the models of a data source (by DBMS), each with its own storage of this kind.
   */
  public static @NotNull ModelFactory createFactory(@Nullable Project project, @Nullable String dataSourceId) {
    return dbms -> {
      BasicModModel model = IntrospectionModels.createModel(dbms);
      if (model instanceof BaseModel) ((BaseModel)model).setTextStorage(new DbSrcModelStorage(project, dataSourceId));
      return model;
    };
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @Nullable String getDataSourceId() {
    return myDataSourceId;
  }

  /**
   * Opens a write session over the model's texts; closing the reference ends it.
   */
  public @NotNull GuardedRef<DbSrcModelStorage> startWriteSession(@Nullable Project project,
                                                                  @NotNull BasicModModel model,
                                                                  @Nullable TransactionId transactionId,
                                                                  boolean asyncRefresh) {
    synchronized (this) {
      mySessions++;
    }
    return new GuardedRef<DbSrcModelStorage>(this) {
      @Override
      protected void close(@NotNull DbSrcModelStorage storage) {
        boolean last;
        synchronized (storage) {
          last = --storage.mySessions == 0;
        }
        if (last) storage.processDeleteQueue();
      }
    };
  }

  @Override
  public void save(@NotNull BasicSourceAware element, @Nullable CompositeText text) {
    myTexts.save(element, text);
  }

  @Override
  public void queueDelete(@NotNull BasicElement element) {
    myTexts.queueDelete(element);
  }

  @Override
  public void processDeleteQueue() {
    myTexts.processDeleteQueue();
  }

  @Override
  public @Nullable CompositeText load(@NotNull BasicSourceAware element) {
    return myTexts.load(element);
  }

  @Override
  public boolean hasExistingSources(@NotNull BasicElement element) {
    return myTexts.hasExistingSources(element);
  }

  @Override
  public void writeSession(@NotNull Runnable runnable) {
    myTexts.writeSession(runnable);
  }

  @Override
  public @Nullable Long getVersion(@NotNull BasicElement element) {
    return myTexts.getVersion(element);
  }

  @Override
  public void setVersion(@NotNull BasicElement element, @Nullable Long version) {
    myTexts.setVersion(element, version);
  }
}
