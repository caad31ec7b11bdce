/*
 * Connects the dialect to ModelFacade through a shared meta-model, newly built model
 * implementations and a description service reused from the Hive base dialect.
 */
package com.intellij.database.dialects.spark.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.hive.model.HiveBaseDescriptionService;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;

import org.jetbrains.annotations.NotNull;

public class SparkModelFacade extends ModelFacade {
  public SparkModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @NotNull
  @Override
  public MetaModel getMetaModel() {
    // The same static MODEL instance is returned on every call.
    return SparkMetaModel.MODEL;
  }

  @NotNull
  @Override
  protected SparkImplModel createModelImpl() {
    // Each call builds a new SparkImplModel; nothing is cached here.
    return new SparkImplModel();
  }

  @NotNull
  @Override
  public DescriptionService getDescriptionService() {
    // A new HiveBaseDescriptionService is created on each call.
    return new HiveBaseDescriptionService();
  }
}
