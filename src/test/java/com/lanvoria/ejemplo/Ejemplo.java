/*
 * Command-line program that gets a JDBC transaction for the properties file in the first argument,
 * starts it, and runs every later argument as an SQL statement on that one connection. Queries
 * print their rows; the first SQLException rolls back everything run so far and exits with status
 * 1, otherwise finalizar confirms all statements together.
 */
package com.lanvoria.ejemplo;

import com.lanvoria.administradortransacciones.dao.TipoFabrica;
import com.lanvoria.administradortransacciones.dao.TransaccionFactory;
import com.lanvoria.administradortransacciones.dao.jdbc.TransaccionJdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The library's example: runs SQL statements in one transaction on the connection that a
 * properties file describes, and prints the rows of each query.
 */
public class Ejemplo {

  /**
   * args: the properties file, then one or more SQL statements.
   */
  public static void main(String[] args) throws Exception {
    // At least the file and one statement are needed.
    if (args.length < 2) {
      System.err.println("Uso: Ejemplo <archivo.properties> <sentencia SQL>...");
      System.exit(1);
    }
    TransaccionJdbc transaccion = (TransaccionJdbc) TransaccionFactory.crearFabrica(TipoFabrica.JDBC, args[0]).getTransaccion();
    // Any failure to start ends the program before a statement runs.
    try {
      transaccion.iniciar();
    } catch (Exception ex) {
      System.err.println("No se pudo iniciar la transaccion: " + ex.getMessage());
      System.exit(1);
    }
    try {
      for (int i = 1; i < args.length; i++) {
        Statement sentencia = transaccion.getConexion().createStatement();
        // execute returns true only when the statement produced a result set; update counts are
        // not printed.
        if (sentencia.execute(args[i])) {
          imprimirFilas(sentencia.getResultSet());
        }
        sentencia.close();
      }
    } catch (SQLException ex) {
      System.err.println("Error: " + ex.getMessage());
      // Statements after the failing one are never run, and those before it are undone.
      transaccion.rollback();
      System.out.println("Transaccion deshecha");
      System.exit(1);
    }
    transaccion.finalizar();
    System.out.println("Transaccion confirmada");
  }

  private static void imprimirFilas(ResultSet filas) throws SQLException {
    int columnas = filas.getMetaData().getColumnCount();
    while (filas.next()) {
      // Columns are tab-separated and a SQL NULL prints as "null"; for a row (1, 'Ana') the line
      // is "1\tAna".
      StringBuilder fila = new StringBuilder(String.valueOf(filas.getString(1)));
      for (int columna = 2; columna <= columnas; columna++) {
        fila.append('\t').append(filas.getString(columna));
      }
      System.out.println(fila);
    }
  }
}
