/*
 * Tests FabricaConexionesJdbc's obtenerConexion on both of its paths: a direct driver connection
 * from DRIVER, URL, USUARIO and the password, and a JNDI lookup from ENTORNO and RECURSO that
 * tries java:comp/env first and then a plain name. A class-wide JNDI tree is built once before any
 * test, and each test writes its own temporary properties file through archivo. Every failure the
 * tests provoke is expected to come back as null, not as an exception. cerrarConexion is checked
 * separately for null and for a real connection.
 */
package com.lanvoria.administradorconexiones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FabricaConexionesJdbcTest {

  @Rule
  public TemporaryFolder carpeta = new TemporaryFolder();

  /**
   * Tomcat's naming plays the application server: java:comp/env/jdbc for the Tomcat path and a
   * plain jdbc context for the Glassfish fallback.
   */
  @BeforeClass
  public static void iniciarJndi() throws Exception {
    // Both properties must be set before the first InitialContext is created so that Tomcat's
    // in-memory naming is used instead of a server's.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.naming.java.javaURLContextFactory");
    System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.naming");
    InitialContext contexto = new InitialContext();
    // Parents are created before children because a bind fails when its subcontext does not exist
    // yet.
    contexto.createSubcontext("java:comp");
    contexto.createSubcontext("java:comp/env");
    contexto.createSubcontext("java:comp/env/jdbc");
    contexto.createSubcontext("jdbc");
    // Each name points at a different in-memory H2 database, so a test can tell which lookup
    // served it from the URL in the connection's metadata.
    contexto.bind("java:comp/env/jdbc/tomcat", dataSource("jdbc:h2:mem:tomcat"));
    contexto.bind("jdbc/glassfish", dataSource("jdbc:h2:mem:glassfish"));
  }

  private static JdbcDataSource dataSource(String url) {
    JdbcDataSource dataSource = new JdbcDataSource();
    dataSource.setURL(url);
    dataSource.setUser("sa");
    return dataSource;
  }

  private String archivo(String contenido) throws Exception {
    File archivo = carpeta.newFile();
    // Latin-1 keeps the Ñ of CONTRASEÑA a single byte, the encoding java.util.Properties assumes
    // when it loads from a byte stream.
    Files.writeString(archivo.toPath(), contenido, StandardCharsets.ISO_8859_1);
    return archivo.getPath();
  }

  @Test
  public void conexionDirectaConContrasena() throws Exception {
    // The password line is left out so each attempt can append a different one.
    String base = "DRIVER=org.h2.Driver\nURL=jdbc:h2:mem:directa\nUSUARIO=sa\n";
    // This connection stays open, which keeps the H2 database "directa" alive with password clave,
    // so the next attempt with "otra" reaches the same database and fails authentication.
    Connection conexion = FabricaConexionesJdbc.obtenerConexion(archivo(base + "CONTRASE\u00d1A=clave\n"));
    assertNotNull(conexion);
    assertNull(FabricaConexionesJdbc.obtenerConexion(archivo(base + "CONTRASE\u00d1A=otra\n")));
    FabricaConexionesJdbc.cerrarConexion(conexion);
  }

  @Test
  public void conexionDirectaSinUsuarioODriverDesconocidoEsNull() throws Exception {
    // Both a missing USUARIO and a driver class that cannot be loaded must give null.
    assertNull(FabricaConexionesJdbc.obtenerConexion(archivo(
            "DRIVER=org.h2.Driver\nURL=jdbc:h2:mem:sinusuario\nCONTRASE\u00d1A=\n")));
    assertNull(FabricaConexionesJdbc.obtenerConexion(archivo(
            "DRIVER=no.existe.Driver\nURL=jdbc:h2:mem:sindriver\nUSUARIO=sa\nCONTRASE\u00d1A=\n")));
  }

  @Test
  public void conexionJndiTomcatQuedaEnCache() throws Exception {
    String tomcat = archivo("ENTORNO=java:comp/env\nRECURSO=jdbc/tomcat\n");
    Connection conexion = FabricaConexionesJdbc.obtenerConexion(tomcat);
    assertEquals("jdbc:h2:mem:tomcat", conexion.getMetaData().getURL());
    FabricaConexionesJdbc.cerrarConexion(conexion);
    // After the name is unbound a lookup would fail, so a connection on the second call shows the
    // data source found the first time was kept and reused.
    new InitialContext().unbind("java:comp/env/jdbc/tomcat");
    conexion = FabricaConexionesJdbc.obtenerConexion(tomcat);
    assertNotNull(conexion);
    FabricaConexionesJdbc.cerrarConexion(conexion);
  }

  @Test
  public void conexionJndiGlassfishCuandoTomcatFallaYNullSiAmbosFallan() throws Exception {
    // jdbc/glassfish is not bound under java:comp/env, so only the fallback lookup of the plain
    // name can find it; the metadata URL confirms which database answered.
    Connection conexion = FabricaConexionesJdbc.obtenerConexion(
            archivo("ENTORNO=java:comp/env\nRECURSO=jdbc/glassfish\n"));
    assertEquals("jdbc:h2:mem:glassfish", conexion.getMetaData().getURL());
    FabricaConexionesJdbc.cerrarConexion(conexion);
    // A resource bound under neither name leaves both lookups failing, and the result is null.
    assertNull(FabricaConexionesJdbc.obtenerConexion(archivo("ENTORNO=java:comp/env\nRECURSO=jdbc/ninguno\n")));
  }

  @Test
  public void cerrarConexionAceptaNullYCierra() throws Exception {
    FabricaConexionesJdbc.cerrarConexion(null);
    // The connection comes straight from a data source, not from the factory, showing
    // cerrarConexion closes any connection it is given.
    Connection conexion = dataSource("jdbc:h2:mem:cerrar").getConnection();
    FabricaConexionesJdbc.cerrarConexion(conexion);
    assertTrue(conexion.isClosed());
  }
}
