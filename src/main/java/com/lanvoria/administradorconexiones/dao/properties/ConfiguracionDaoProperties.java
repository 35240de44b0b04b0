/*
 * Reads the six connection keys from a properties file on disk into a new Configuracion. A key
 * missing from the file leaves its field null.
 */
package com.lanvoria.administradorconexiones.dao.properties;

import com.lanvoria.administradorconexiones.entity.Configuracion;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConfiguracionDaoProperties {

  private static final Logger log = Logger.getLogger(ConfiguracionDaoProperties.class);
  
  /**
   * Never returns null. If the file cannot be opened or read, the IOException is logged and the
   * object is returned with only the setters that ran before the failure applied.
   */
  public static Configuracion obtenerConfiguracion(String archivo) {
    if (log.isDebugEnabled()) {
      log.debug("obtenerConfiguracion("+archivo+")");
    }
    Configuracion conf = new Configuracion();
    Properties archivoConfiguracion = new Properties();
    // try-with-resources closes the stream even when load throws.
    try (FileInputStream stream = new FileInputStream(archivo)) {
      archivoConfiguracion.load(stream);

      conf.setEntorno(archivoConfiguracion.getProperty("ENTORNO"));
      conf.setRecurso(archivoConfiguracion.getProperty("RECURSO"));
      conf.setUrl(archivoConfiguracion.getProperty("URL"));
      conf.setDriver(archivoConfiguracion.getProperty("DRIVER"));
      conf.setUsuario(archivoConfiguracion.getProperty("USUARIO"));
      conf.setContrasena(archivoConfiguracion.getProperty("CONTRASE\u00d1A"));
    } catch (IOException ex) {
      log.error(ex.getMessage(), ex);
    }
    if (log.isDebugEnabled()) {
      // The password itself is never written to the log
      String msg = "Configuraci\ufffdn ["
              + "ENTORNO='" + conf.getEntorno() + "'"
              + "\tRECURSO='" + conf.getRecurso() + "'"
              + "\tURL='" + conf.getUrl() + "'"
              + "\tDRIVER='" + conf.getDriver() + "'"
              + "\tUSUARIO='" + conf.getUsuario() + "'"
              + "\tCONTRASE\ufffdA='" + (conf.getContrasena() == null ? null : "****") + "'"
              + "]";
      log.debug(msg);
    }
    return conf;
  }
}
