/*
 * Supplies the SQL Server versions of the model parts that the shared ModelFacade asks for: the
 * static meta model, a fresh model implementation per call, a description service and a helper.
 */
package com.intellij.database.dialects.mssql.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

public class MsModelFacade extends ModelFacade {
  /**
   * One helper instance is shared by every facade and returned on each call, unlike the
   * description service, which is built anew on every call.
   */
  private static final MssqlModelHelper HELPER = new MssqlModelHelper();

  public MsModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @NotNull MetaModel getMetaModel() {
    return MsMetaModel.MODEL;
  }

  @Override
  protected @NotNull BasicModModel createModelImpl() {
    return new MsImplModel();
  }

  @Override
  public @NotNull DescriptionService getDescriptionService() {
    return new MsDescriptionService();
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return HELPER;
  }
}
