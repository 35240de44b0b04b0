/*
 * Stores the configuration file path. Each getTransaccion call returns a new, unstarted
 * TransaccionJdbc that will read that path when iniciar is called.
 */
package com.lanvoria.administradortransacciones.dao.jdbc;

import com.lanvoria.administradortransacciones.dao.Transaccion;
import com.lanvoria.administradortransacciones.dao.TransaccionFactory;

public class TransaccionJdbcFactory extends TransaccionFactory {

  public TransaccionJdbcFactory(String configuracion) {
    setConfiguracion(configuracion);
  }

  @Override
  public Transaccion getTransaccion() {
    return new TransaccionJdbc(getConfiguracion());
  }

}
