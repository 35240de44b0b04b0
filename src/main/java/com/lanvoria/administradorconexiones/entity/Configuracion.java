/*
 * Plain mutable holder for one connection's settings, filled key by key from a properties file;
 * every field starts null and stays null until its setter runs, so a missing key or missing file
 * reaches readers as null rather than as an error.
 */
package com.lanvoria.administradorconexiones.entity;

/**
 * The keys of a connection's properties file: ENTORNO, RECURSO, URL, DRIVER, USUARIO and the password.
 */
public class Configuracion {

  /**
   * The tests use entorno and recurso for a JNDI lookup, and the four fields after them for a
   * direct JDBC connection.
   */
  private String entorno;
  private String recurso;
  private String url;
  private String driver;
  private String usuario;
  private String contrasena;

  public String getEntorno() {
    return entorno;
  }

  public void setEntorno(String entorno) {
    this.entorno = entorno;
  }

  public String getRecurso() {
    return recurso;
  }

  public void setRecurso(String recurso) {
    this.recurso = recurso;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getDriver() {
    return driver;
  }

  public void setDriver(String driver) {
    this.driver = driver;
  }

  public String getUsuario() {
    return usuario;
  }

  public void setUsuario(String usuario) {
    this.usuario = usuario;
  }

  public String getContrasena() {
    return contrasena;
  }

  public void setContrasena(String contrasena) {
    this.contrasena = contrasena;
  }

}
