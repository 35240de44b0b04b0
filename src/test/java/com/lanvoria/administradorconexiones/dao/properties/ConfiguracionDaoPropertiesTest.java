/*
 * Checks that obtenerConfiguracion copies each of the six keys into the matching Configuracion
 * field, that a missing file yields an object with all fields null instead of an exception, and
 * that a file which fails to parse is still closed afterwards. Files are written to a temporary
 * folder that the rule deletes after each test.
 */
package com.lanvoria.administradorconexiones.dao.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvoria.administradorconexiones.entity.Configuracion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfiguracionDaoPropertiesTest {

  @Rule
  public TemporaryFolder carpeta = new TemporaryFolder();

  @Test
  public void leeLasSeisClavesDelArchivo() throws Exception {
    File archivo = carpeta.newFile();
    // Latin-1 so the Ñ of CONTRASEÑA survives as the single byte a properties loader reads.
    Files.writeString(archivo.toPath(), "ENTORNO=java:comp/env\nRECURSO=jdbc/base\nURL=jdbc:h2:mem:x\n"
            + "DRIVER=org.h2.Driver\nUSUARIO=sa\nCONTRASE\u00d1A=secreta\n", StandardCharsets.ISO_8859_1);
    Configuracion conf = ConfiguracionDaoProperties.obtenerConfiguracion(archivo.getPath());
    assertEquals("java:comp/env", conf.getEntorno());
    assertEquals("jdbc/base", conf.getRecurso());
    assertEquals("jdbc:h2:mem:x", conf.getUrl());
    assertEquals("org.h2.Driver", conf.getDriver());
    assertEquals("sa", conf.getUsuario());
    assertEquals("secreta", conf.getContrasena());
  }

  @Test
  public void archivoInexistenteDaCamposNulos() {
    // A path inside the temporary folder that is never created.
    Configuracion conf = ConfiguracionDaoProperties.obtenerConfiguracion(carpeta.getRoot() + "/no-existe.properties");
    assertNull(conf.getEntorno());
    assertNull(conf.getRecurso());
    assertNull(conf.getUrl());
    assertNull(conf.getDriver());
    assertNull(conf.getUsuario());
    assertNull(conf.getContrasena());
  }

  @Test
  public void archivoMalFormadoNoDejaElArchivoAbierto() throws Exception {
    File archivo = carpeta.newFile();
    Files.writeString(archivo.toPath(), "URL=jdbc:h2:C:\\usuarios\\base\n");
    // Whether the call throws is not asserted; only that no descriptor still points at the file.
    try {
      ConfiguracionDaoProperties.obtenerConfiguracion(archivo.getPath());
    } catch (IllegalArgumentException ex) {
      // una ruta de Windows no es un escape Unicode valido
    }
    // The canonical path is compared because the links in /proc/self/fd resolve to real paths, and
    // the temporary folder may sit behind a symbolic link.
    Path ruta = archivo.getCanonicalFile().toPath();
    // Each entry of /proc/self/fd is a link to something this process has open, so this check
    // depends on a Linux /proc.
    try (Stream<Path> abiertos = Files.list(Paths.get("/proc/self/fd"))) {
      assertTrue(abiertos.noneMatch(fd -> ruta.equals(enlace(fd))));
    }
  }

  /**
   * An entry that vanishes or cannot be read gives null, which never equals the file's path.
   */
  private static Path enlace(Path fd) {
    try {
      return Files.readSymbolicLink(fd);
    } catch (Exception ex) {
      return null;
    }
  }
}
