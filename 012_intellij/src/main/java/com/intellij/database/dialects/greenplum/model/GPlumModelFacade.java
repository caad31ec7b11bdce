/*
 * Binds Greenplum to its shared meta-model and supplies a fresh model and description service for
 * that dialect.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

public class GPlumModelFacade extends ModelFacade {
  public GPlumModelFacade() {
    super(Dbms.GREENPLUM);
  }

  @Override
  public @NotNull MetaModel getMetaModel() {
    return GPlumMetaModel.MODEL;
  }

  @Override
  protected @NotNull BasicModModel createModelImpl() {
    // Each call builds a new, separate model instance.
    return new GPlumImplModel();
  }

  @Override
  public @NotNull DescriptionService getDescriptionService() {
    // A new description service is created on every call rather than shared.
    return new GPlumDescriptionService();
  }
}
