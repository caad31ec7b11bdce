/*
 * Wires the MySQL dialect into the generic model facade. It supplies the shared MySQL meta model,
 * builds new mutable models, and hands out a description service and a helper that chooses
 * drivers.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseDescriptionService;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;

public class MysqlModelFacade extends ModelFacade {
  public MysqlModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  public @NotNull MetaModel getMetaModel() {
    // The same static meta model is returned on every call.
    return MysqlMetaModel.MODEL;
  }

  @Override
  protected @NotNull BasicModModel createModelImpl() {
    return new MysqlImplModel();
  }

  @Override
  public @NotNull DescriptionService getDescriptionService() {
    // Each call builds a new service, and nothing is cached here.
    return new MysqlBaseDescriptionService();
  }

  @Override
  public @NotNull ModelHelper getModelHelper() {
    return new MysqlModelHelper();
  }
}
