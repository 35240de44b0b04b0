/*
 * A JDBC transaction bound to one connection from FabricaConexionesJdbc. iniciar opens it with
 * auto-commit off; finalizar commits and rollback undoes, and each then closes the connection. The
 * configuration path must be set before iniciar, because it names the properties file to read.
 */
package com.lanvoria.administradortransacciones.dao.jdbc;

import com.lanvoria.administradorconexiones.FabricaConexionesJdbc;
import com.lanvoria.administradortransacciones.dao.Transaccion;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class TransaccionJdbc implements Transaccion {

  private static final Logger log = Logger.getLogger(TransaccionJdbc.class);
  private Connection conexion;
  private String configuracion;

  public TransaccionJdbc() {
  }

  public TransaccionJdbc(String archivoConfiguracion) {
    setConfiguracion(archivoConfiguracion);
  }

  @Override
  public void iniciar() throws Exception {
    // obtenerConexion returns null on failure; in that case the next line throws
    // NullPointerException and no connection is stored.
    Connection conexion = FabricaConexionesJdbc.obtenerConexion(getConfiguracion());
    // With auto-commit off, statements on this connection stay pending until finalizar commits
    // them or rollback discards them.
    conexion.setAutoCommit(false);
    setConexion(conexion);
    if (log.isDebugEnabled()) {
      log.debug("Se inici\ufffd la Transaccion #" + conexion.hashCode());
    }
  }

  @Override
  public void finalizar() throws Exception {
    if (log.isDebugEnabled() && getConexion() != null) {
      log.debug("Finalizando Transaccion #" + getConexion().hashCode());
    }
    // Calling finalizar before a successful iniciar ends here.
    if (getConexion() == null) {
      throw new RuntimeException("No se ha inicializado el objeto de la transaccion");
    }
    // The commit happens before the close.
    getConexion().commit();
    getConexion().close();
  }

  @Override
  public void rollback() throws Exception {
    if (log.isDebugEnabled() && getConexion() != null) {
      log.debug("Iniciando Rollback de la Transaccion #" + getConexion().hashCode());
    }
    if (getConexion() == null) {
      throw new RuntimeException("No se ha inicializado el objeto de la transaccion");
    }
    getConexion().rollback();
    getConexion().close();
  }

  /**
   * Lets callers run their statements on the same connection, so those statements belong to this
   * transaction.
   */
  public Connection getConexion() {
    return conexion;
  }

  public void setConexion(Connection conexion) {
    this.conexion = conexion;
  }

  public String getConfiguracion() {
    return configuracion;
  }

  public void setConfiguracion(String configuracion) {
    this.configuracion = configuracion;
  }

}
