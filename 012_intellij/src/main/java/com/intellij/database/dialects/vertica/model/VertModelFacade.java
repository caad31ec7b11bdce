/*
 * Plugs the Vertica dialect into the generic model facade. It supplies the shared meta-model,
 * creates fresh implementation models and hands out description services.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

public class VertModelFacade extends ModelFacade {

  public VertModelFacade(@NotNull Dbms dbms) {
    super(dbms);
  }

  @Override
  @NotNull
  public MetaModel getMetaModel() {
    return VertMetaModel.MODEL;
  }

  @NotNull
  @Override
  protected BasicModModel createModelImpl() {
    return new VertImplModel();
  }

  @Override
  @NotNull
  public DescriptionService getDescriptionService() {
    // A new description service is built on each call; nothing here caches it.
    return new VertDescriptionService();
  }
}
