/*
 * Hands out JDBC connections described by a properties file, which ConfiguracionDaoProperties
 * reads on every call. If the file sets no RECURSO, the driver class is loaded once and
 * DriverManager opens the connection with the user and password. Otherwise a DataSource is looked
 * up through JNDI, first inside the ENTORNO context and then as a direct name, and it is cached
 * under the RECURSO value. Both static collections are shared by all callers and are written only
 * inside synchronized methods. Failures are logged rather than thrown, so obtenerConexion can
 * return null.
 */
package com.lanvoria.administradorconexiones;

import com.lanvoria.administradorconexiones.dao.properties.ConfiguracionDaoProperties;
import com.lanvoria.administradorconexiones.entity.Configuracion;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class FabricaConexionesJdbc {

  private static final Logger log = Logger.getLogger(FabricaConexionesJdbc.class);
  /**
   * Names of driver classes already loaded; an entry is added only after Class.forName succeeds.
   */
  private static List<String> driversCargados = new ArrayList<>();
  /**
   * DataSources keyed by the RECURSO value; a key is added only when a lookup returned without a
   * NamingException.
   */
  private static HashMap<String, DataSource> recursosApplicationServer = new HashMap<>();

  private static Configuracion obtenerConfiguracion(String rutaArchivo) {
    return ConfiguracionDaoProperties.obtenerConfiguracion(rutaArchivo);
  }

  /**
   * Linear scan with equals, so a null driverClass never matches and returns false.
   */
  private static boolean isDriverCargado(String driverClass) {
    for (String driverCargado : driversCargados) {
      if (driverCargado.equals(driverClass)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The class lock makes the check and the lookup atomic, so a second concurrent caller for the
   * same RECURSO finds the cached DataSource instead of repeating the lookup.
   */
  private static synchronized DataSource obtenerDataSource(Configuracion configuracion) {
    DataSource dataSourceInicializado = recursosApplicationServer.get(configuracion.getRecurso());
    if (dataSourceInicializado != null) {
      return dataSourceInicializado;
    }
    return inicializarDatasource(configuracion);
  }

  /**
   * The direct-name lookup runs only when the context lookup throws NamingException; if both
   * throw, null is returned and nothing is cached, so the next call tries again.
   */
  private static DataSource inicializarDatasource(Configuracion configuracion) {
    DataSource dataSource = null;
    try {
      dataSource = inicializarParaTomcat(configuracion);
      recursosApplicationServer.put(configuracion.getRecurso(), dataSource);
    } catch (NamingException ex) {
      log.warn("Fallo al intentar inicializar: "+configuracion.getEntorno()+configuracion.getRecurso());
      try {
        log.info("Intentando inicializar para Glassfish");
        dataSource = inicializarParaGlassfish(configuracion);
        recursosApplicationServer.put(configuracion.getRecurso(), dataSource);
      } catch (NamingException e) {
        log.error(e.getMessage(), e);
      }
    }
    return dataSource;
  }

  /**
   * Two-step lookup: ENTORNO is resolved to a Context, and RECURSO is then resolved relative to
   * it.
   */
  private static DataSource inicializarParaTomcat(Configuracion configuracion) throws NamingException {
    if (log.isDebugEnabled()) {
      log.debug("Inicializando Entorno: " + configuracion.getEntorno() + "\tRecurso: " + configuracion.getRecurso());
    }
    Context ctxApp = InitialContext.doLookup(configuracion.getEntorno());
    return (DataSource) ctxApp.lookup(configuracion.getRecurso());
  }

  /**
   * RECURSO is used as the complete JNDI name, and ENTORNO is ignored.
   */
  private static DataSource inicializarParaGlassfish(Configuracion configuracion) throws NamingException {
    if (log.isDebugEnabled()) {
      log.debug("Inicializando Recurso: " + configuracion.getRecurso());
    }
    return InitialContext.doLookup(configuracion.getRecurso());
  }

  /**
   * Loading the class runs the driver's static initializer, which registers it with DriverManager.
   * If loading fails, the exception comes before the name is recorded, so a later call retries.
   */
  private static synchronized void inicializarParaJdbcDirecto(Configuracion configuracion) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    if (isDriverCargado(configuracion.getDriver())) {
      return;
    }
    if (log.isDebugEnabled()) {
      log.debug("Cargando driver JDBC: " + configuracion.getDriver());
    }
    Class.forName(configuracion.getDriver()).newInstance();
    driversCargados.add(configuracion.getDriver());
  }

  /**
   * Accepts null. An SQLException from close is logged and not rethrown.
   */
  public static void cerrarConexion(Connection conexion) {
    if (conexion != null) {
      if (log.isDebugEnabled()) {
        log.debug("Cerrando conexion: " + conexion.hashCode());
      }
      try {
        conexion.close();
      } catch (SQLException ex) {
        log.error(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Every exception is caught and logged, so callers must check for a null result.
   */
  public static Connection obtenerConexion(String archivo) {
    Connection conexion = null;
    if (log.isDebugEnabled()) {
      log.debug("Cargando configuracion: " + archivo);
    }
    Configuracion configuracion = FabricaConexionesJdbc.obtenerConfiguracion(archivo);
    try {
      // The RECURSO key chooses the path. A file without it uses URL, DRIVER, USUARIO and the
      // password key; a file with it ignores those keys.
      if (configuracion.getRecurso() == null) {
        // --- Inicializamos JDBC
        Properties parametros = new Properties();
        // Properties is a Hashtable, which rejects null values, so a missing user or password
        // throws NullPointerException here; the catch below turns that into a null result.
        parametros.put("user", configuracion.getUsuario());
        parametros.put("password", configuracion.getContrasena());
        // The driver must be registered before DriverManager can match the URL.
        inicializarParaJdbcDirecto(configuracion);
        conexion = DriverManager.getConnection(configuracion.getUrl(), parametros);
      } else {
        // When both JNDI lookups failed, dataSource is null and the next call throws
        // NullPointerException, which the catch below logs.
        DataSource dataSource = obtenerDataSource(configuracion);
        // --- Obtenemos la conexion
        conexion = dataSource.getConnection();
      }
    } catch (Exception ex) {
      log.error(ex.getMessage(), ex);
    }
    if (conexion != null && log.isDebugEnabled()) {
      log.debug("Se obtuvo la conexion: " + conexion.hashCode());
    }
    return conexion;
  }

}
