/*
 * Chooses which TransaccionFactory subclass crearFabrica builds; JDBC is the only constant.
 */
package com.lanvoria.administradortransacciones.dao;

public enum TipoFabrica {
  JDBC;
}
