/*
 * Builds the Hive pieces of the model layer: the shared HiveMetaModel.MODEL, HiveImplModel
 * instances, a description service and the model helper.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

public class HiveModelFacade extends ModelFacade {
  public HiveModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  @NotNull
  public MetaModel getMetaModel() {
    // Every call returns the same static MODEL.
    @NotNull MetaModel metaModel = HiveMetaModel.MODEL;
    return metaModel;
  }

  @Override
  @NotNull
  protected BasicModModel createModelImpl() {
    // Each call creates a fresh HiveImplModel.
    @NotNull BasicModModel mod = new HiveImplModel();
    return mod;
  }

  @Override
  @NotNull
  public DescriptionService getDescriptionService() {
    // A new service is created on every call; no instance is cached here.
    @NotNull DescriptionService descriptionService = new HiveDescriptionService();
    return descriptionService;
  }

  @Override
  @NotNull
  public ModelHelper getModelHelper() {
    // A new HiveModelHelper is also created on every call.
    @NotNull ModelHelper modelHelper = new HiveModelHelper();
    return modelHelper;
  }
}
