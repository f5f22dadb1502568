/*
 * The news of the site and its English-to-French dictionary. Both are downloaded from the site,
 * whose address is the lanceur.site system property when set and Fenetre.SITE otherwise. A
 * download that works is kept in the given cache file; one that fails falls back on that cache.
 * charger reads the RSS 2.0 feed nouvelles.xml, dictionnaire the object literal of langue.js. When
 * neither the site nor the cache can be read, each gives an empty result.
 */
package lanceur;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Les nouvelles du site, et le dictionnaire qui les traduit en francais.
 */
final class Nouvelles {

    /** Delai de connexion et de lecture, en millisecondes. */
    static final int DELAI_MS = 5_000;

    private Nouvelles() {}

    static final class Nouvelle {

        /** <code>null</code> quand l'article n'a pas de date lisible. */
        final Date date;
        final String titre;
        /** La description en texte brut, sans balises. */
        final String resume;
        final String lien;

        Nouvelle(Date date, String titre, String resume, String lien) {
            this.date = date;
            this.titre = titre;
            this.resume = resume;
            this.lien = lien;
        }
    }

    static List<Nouvelle> charger(Path cache) {
        List<Nouvelle> nouvelles = new ArrayList<>();
        try {
            NodeList articles = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(lire("nouvelles.xml", cache))))
                .getElementsByTagName("item");
            for (int i = 0; i < articles.getLength(); i++) {
                Element article = (Element) articles.item(i);
                nouvelles.add(new Nouvelle(date(texte(article, "pubDate")), texte(article, "title"),
                    texte(article, "description").replaceAll("<[^>]*>", "").trim(),
                    texte(article, "link")));
            }
        } catch (Exception e) {
            Journal.erreur("News not read", e);
            return Collections.emptyList();
        }
        return nouvelles;
    }

    static Map<String, Object> dictionnaire(Path cache) {
        try {
            String source = lire("langue.js", cache);
            return ConfigClient.lire(
                source.substring(source.indexOf('{'), source.lastIndexOf('}') + 1));
        } catch (Exception e) {
            Journal.erreur("News dictionary not read", e);
            return Collections.emptyMap();
        }
    }

    /** Le texte du dictionnaire pour tout le texte donne, sinon le texte lui-meme. */
    static String traduire(Map<String, Object> dictionnaire, String texte) {
        Object traduction = dictionnaire.get(texte);
        return traduction instanceof String ? (String) traduction : texte;
    }

    /** Vrai seulement pour une adresse http ou https absolue. */
    static boolean lienSur(String lien) {
        try {
            URI adresse = new URI(lien);
            return adresse.getHost() != null
                && ("http".equalsIgnoreCase(adresse.getScheme())
                    || "https".equalsIgnoreCase(adresse.getScheme()));
        } catch (Exception e) {
            return false;
        }
    }

    /** Le fichier du site, garde dans le cache ; le cache quand le site ne repond pas. */
    private static String lire(String nom, Path cache) throws IOException {
        String adresse = System.getProperty("lanceur.site", Fenetre.SITE) + nom;
        try {
            URLConnection connexion = new URI(adresse).toURL().openConnection();
            connexion.setConnectTimeout(DELAI_MS);
            connexion.setReadTimeout(DELAI_MS);
            ByteArrayOutputStream octets = new ByteArrayOutputStream();
            try (InputStream flux = connexion.getInputStream()) {
                byte[] tampon = new byte[8192];
                for (int lus; (lus = flux.read(tampon)) > 0; ) {
                    octets.write(tampon, 0, lus);
                }
            }
            String texte = new String(octets.toByteArray(), StandardCharsets.UTF_8);
            Fichiers.ecrireSur(cache, texte);
            return texte;
        } catch (Exception e) {
            Journal.info("Cannot read " + adresse + " (" + e + "), reading " + cache);
            return new String(Files.readAllBytes(cache), StandardCharsets.UTF_8);
        }
    }

    private static String texte(Element parent, String balise) {
        NodeList noeuds = parent.getElementsByTagName(balise);
        return noeuds.getLength() == 0 ? "" : noeuds.item(0).getTextContent().trim();
    }

    private static Date date(String texte) {
        try {
            return Date.from(
                ZonedDateTime.parse(texte, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
        } catch (Exception e) {
            return null;
        }
    }
}
