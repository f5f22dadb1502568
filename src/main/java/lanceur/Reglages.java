/*
 * The player's settings, kept in lanceur.properties in the data folder. charger reads them, a
 * missing file giving the defaults, and enregistrer writes them all back through
 * Fichiers.ecrireSur. Each plugin ever seen is kept as a key plugin.<name> whose value tells
 * whether it is switched on, so accueillir can tell a new plugin from one the player switched off.
 */
package lanceur;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Les reglages du joueur.
 */
final class Reglages {

    /** Les tailles de memoire proposees, en Mo ; 0 laisse la JVM choisir. */
    static final int[] MEMOIRES = {0, 512, 1024, 2048, 3072, 4096};

    private static final String PLUGIN = "plugin.";

    private final Path fichier;

    /** "auto", "en" ou "fr". */
    String langue = "auto";
    int memoireMo;
    boolean zoomMolette = true;
    boolean fermerAuLancement;
    /** Les plugins actives. */
    final Set<String> actifs = new TreeSet<>();
    /** Tous les plugins deja vus, actives ou non. */
    private final Set<String> connus = new TreeSet<>();

    private Reglages(Path fichier) {
        this.fichier = fichier;
    }

    static Reglages charger(Path fichier) throws IOException {
        Reglages reglages = new Reglages(fichier);
        if (!Files.exists(fichier)) {
            return reglages;
        }
        Properties proprietes = new Properties();
        try (Reader lecteur = Files.newBufferedReader(fichier, StandardCharsets.UTF_8)) {
            proprietes.load(lecteur);
        }
        reglages.langue = proprietes.getProperty("langue", reglages.langue);
        reglages.memoireMo = Integer.parseInt(proprietes.getProperty("memoireMo", "0"));
        reglages.zoomMolette = Boolean.parseBoolean(proprietes.getProperty("zoomMolette", "true"));
        reglages.fermerAuLancement =
            Boolean.parseBoolean(proprietes.getProperty("fermerAuLancement", "false"));
        for (String cle : proprietes.stringPropertyNames()) {
            if (cle.startsWith(PLUGIN)) {
                String nom = cle.substring(PLUGIN.length());
                reglages.connus.add(nom);
                if (Boolean.parseBoolean(proprietes.getProperty(cle))) {
                    reglages.actifs.add(nom);
                }
            }
        }
        return reglages;
    }

    void enregistrer() throws IOException {
        Properties proprietes = new Properties();
        proprietes.setProperty("langue", langue);
        proprietes.setProperty("memoireMo", Integer.toString(memoireMo));
        proprietes.setProperty("zoomMolette", Boolean.toString(zoomMolette));
        proprietes.setProperty("fermerAuLancement", Boolean.toString(fermerAuLancement));
        for (String nom : connus) {
            proprietes.setProperty(PLUGIN + nom, Boolean.toString(actifs.contains(nom)));
        }
        StringWriter texte = new StringWriter();
        proprietes.store(texte, null);
        Fichiers.ecrireSur(fichier, texte.toString());
    }

    /**
     * Un plugin jamais vu est retenu et active ; un plugin deja vu garde le choix du joueur.
     *
     * @return vrai si un nom etait nouveau, et qu'il faut donc enregistrer
     */
    boolean accueillir(List<String> noms) {
        boolean nouveau = false;
        for (String nom : noms) {
            if (connus.add(nom)) {
                actifs.add(nom);
                nouveau = true;
            }
        }
        return nouveau;
    }
}
