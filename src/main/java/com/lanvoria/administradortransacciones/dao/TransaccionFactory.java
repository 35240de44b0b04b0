/*
 * Turns a factory type and a configuration file path into transactions. crearFabrica picks the
 * subclass, and getTransaccion hands the stored path to each new transaction.
 */
package com.lanvoria.administradortransacciones.dao;

import com.lanvoria.administradortransacciones.dao.jdbc.TransaccionJdbcFactory;

public abstract class TransaccionFactory {

  protected String configuracion;

  public static TransaccionFactory crearFabrica(TipoFabrica tipoFabrica, String configuracion) {
    switch (tipoFabrica) {
      case JDBC:
        return new TransaccionJdbcFactory(configuracion);
      default:
        // A null tipoFabrica throws NullPointerException at the switch, before this branch is
        // reached.
        throw new RuntimeException("No se encontr\ufffd la implementaci\ufffdn de la f\ufffdbrica: " + tipoFabrica);
    }
  }

  public abstract Transaccion getTransaccion();

  public String getConfiguracion() {
    return configuracion;
  }

  public void setConfiguracion(String configuracion) {
    this.configuracion = configuracion;
  }
}
