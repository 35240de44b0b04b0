/*
 * Exercises the JDBC transaction that TransaccionFactory builds from a properties file, against
 * one named H2 in-memory database. Before each test the cliente table is recreated empty;
 * insertarCliente starts a transaction and inserts one row, then the test either confirms or rolls
 * back and counts rows through a separate connection. The last test checks that finishing or
 * rolling back without iniciar throws.
 */
package com.lanvoria.administradortransacciones.dao.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanvoria.administradortransacciones.dao.TipoFabrica;
import com.lanvoria.administradortransacciones.dao.Transaccion;
import com.lanvoria.administradortransacciones.dao.TransaccionFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransaccionJdbcTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so the
   * table survives between setup, the transaction and the counting connection.
   */
  private static final String URL = "jdbc:h2:mem:transacciones;DB_CLOSE_DELAY=-1";

  @Rule
  public TemporaryFolder carpeta = new TemporaryFolder();
  private String archivo;

  @Before
  public void crearTabla() throws Exception {
    File propiedades = carpeta.newFile();
    // The empty password matches the "" given to DriverManager, so every connection reaches the
    // same database as the same user.
    Files.writeString(propiedades.toPath(), "DRIVER=org.h2.Driver\nURL=" + URL + "\nUSUARIO=sa\nCONTRASE\u00d1A=\n",
            StandardCharsets.ISO_8859_1);
    archivo = propiedades.getPath();
    try (Connection conexion = DriverManager.getConnection(URL, "sa", "")) {
      // Dropping first makes every test start with an empty table, whatever earlier tests left.
      conexion.createStatement().execute("DROP TABLE IF EXISTS cliente; CREATE TABLE cliente (id INT)");
    }
  }

  private TransaccionJdbc insertarCliente() throws Exception {
    // The cast reaches getConexion, which the Transaccion type returned by the factory is not used
    // for here.
    TransaccionJdbc transaccion = (TransaccionJdbc) TransaccionFactory.crearFabrica(TipoFabrica.JDBC, archivo).getTransaccion();
    transaccion.iniciar();
    // With autocommit still on, the insert would commit at once and the rollback test could not
    // count 0.
    assertFalse(transaccion.getConexion().getAutoCommit());
    transaccion.getConexion().createStatement().execute("INSERT INTO cliente VALUES (1)");
    return transaccion;
  }

  private int contarClientes() throws Exception {
    // A separate connection sees only committed rows, so the count is 1 after finalizar and 0
    // after rollback.
    try (Connection conexion = DriverManager.getConnection(URL, "sa", "")) {
      ResultSet filas = conexion.createStatement().executeQuery("SELECT COUNT(*) FROM cliente");
      filas.next();
      return filas.getInt(1);
    }
  }

  @Test
  public void finalizarConfirmaYCierra() throws Exception {
    TransaccionJdbc transaccion = insertarCliente();
    transaccion.finalizar();
    assertTrue(transaccion.getConexion().isClosed());
    assertEquals(1, contarClientes());
  }

  @Test
  public void rollbackDeshaceYCierra() throws Exception {
    TransaccionJdbc transaccion = insertarCliente();
    transaccion.rollback();
    assertTrue(transaccion.getConexion().isClosed());
    assertEquals(0, contarClientes());
  }

  @Test
  public void finalizarORollbackSinIniciarLanza() {
    // No iniciar here, so both calls must throw a RuntimeException with the same message.
    Transaccion transaccion = TransaccionFactory.crearFabrica(TipoFabrica.JDBC, archivo).getTransaccion();
    String mensaje = "No se ha inicializado el objeto de la transaccion";
    assertEquals(mensaje, assertThrows(RuntimeException.class, transaccion::finalizar).getMessage());
    assertEquals(mensaje, assertThrows(RuntimeException.class, transaccion::rollback).getMessage());
  }
}
