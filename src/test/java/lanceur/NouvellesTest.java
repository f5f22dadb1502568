/*
 * Reads the news and the dictionary through Nouvelles from a local HttpServer that serves files
 * from stubs/site. A path with no file, or with an empty file, gets a 404. Each test points
 * lanceur.site at the server, reads from it, then stops the server so the next read must come from
 * the cache in the temporary data folder. A cache file that does not exist yields an empty result.
 */
package lanceur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Les nouvelles lues comme Fenetre les lit, depuis un site local servant stubs/site. */
class NouvellesTest {

    @TempDir
    Path donnees;
    HttpServer site;

    @BeforeEach
    void ouvrirLeSite() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", echange -> {
            Path fichier = Paths.get("stubs/site", echange.getRequestURI().getPath());
            byte[] contenu = Files.exists(fichier) ? Files.readAllBytes(fichier) : new byte[0];
            // With a 404 the connection's getInputStream throws, so Nouvelles.lire falls back on
            // its cache.
            echange.sendResponseHeaders(contenu.length > 0 ? 200 : 404, contenu.length);
            try (OutputStream sortie = echange.getResponseBody()) {
                sortie.write(contenu);
            }
        });
        site.start();
        // The trailing slash is needed because lire appends the file name directly.
        System.setProperty("lanceur.site", "http://localhost:" + site.getAddress().getPort() + "/");
    }

    @AfterEach
    void fermerLeSite() {
        site.stop(0);
    }

    @Test
    void lesNouvellesSontLuesDuSiteGardeesPuisLuesDuCache() throws Exception {
        Path cache = donnees.resolve("nouvelles.xml");
        List<Nouvelles.Nouvelle> nouvelles = Nouvelles.charger(cache);
        assertEquals(3, nouvelles.size());
        Nouvelles.Nouvelle premiere = nouvelles.get(0);
        assertEquals("Winter event begins", premiere.titre);
        assertEquals("Snow has fallen on the whole world: the winter event runs until January.",
            premiere.resume);
        // The pubDate is parsed as RFC 1123, and the result is compared with this instant.
        assertEquals(Date.from(ZonedDateTime.parse("2026-12-14T18:00:00Z").toInstant()),
            premiere.date);
        // The third item's pubDate cannot be parsed, so its date is null.
        assertNull(nouvelles.get(2).date);
        assertTrue(Files.exists(cache));

        // With the server stopped the download fails, so the second charger reads the cache the
        // first one wrote.
        site.stop(0);
        List<Nouvelles.Nouvelle> gardees = Nouvelles.charger(cache);
        assertEquals(3, gardees.size());
        assertEquals(premiere.lien, gardees.get(0).lien);
        // No site and no cache file gives an empty list rather than an exception.
        assertTrue(Nouvelles.charger(donnees.resolve("absent.xml")).isEmpty());
    }

    @Test
    void leDictionnaireTraduitLesTextesEntiers() {
        Map<String, Object> dictionnaire = Nouvelles.dictionnaire(donnees.resolve("langue.js"));
        assertEquals("Maintenance du serveur", Nouvelles.traduire(dictionnaire, "Server maintenance"));
        // Only whole texts are keys, so a word alone comes back unchanged.
        assertEquals("Server", Nouvelles.traduire(dictionnaire, "Server"));
        site.stop(0);
        // The cached langue.js must give the same map after the site is gone.
        assertEquals(dictionnaire, Nouvelles.dictionnaire(donnees.resolve("langue.js")));
        assertTrue(Nouvelles.dictionnaire(donnees.resolve("absent.js")).isEmpty());
    }

    @Test
    void seulsLesLiensHttpAbsolusSontSurs() {
        assertTrue(Nouvelles.lienSur("http://localhost/nouvelles"));
        assertTrue(Nouvelles.lienSur("https://localhost/"));
        // This URI has no host, so it is refused.
        assertFalse(Nouvelles.lienSur("javascript:alert(1)"));
        // A relative path has neither scheme nor host.
        assertFalse(Nouvelles.lienSur("/nouvelles/hiver.html"));
        // The scheme is neither http nor https, and there is no host either.
        assertFalse(Nouvelles.lienSur("file:///etc/passwd"));
        assertFalse(Nouvelles.lienSur(""));
    }
}
