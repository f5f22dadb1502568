/*
 * Holds every text of the window, English at index 0 and French at index 1, in a fixed table
 * filled once by the static initializer, the way DescriptionsPlugins fills its own. choisir() picks
 * the language from the setting; until it is first called the texts are English. get() returns the
 * text of a key in that language and f() formats it with String.format.
 */
package lanceur;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Les textes de l'interface, en anglais et en francais.
 */
final class Textes {

    private static final Map<String, String[]> TEXTES = new HashMap<>();

    /** Faux tant que choisir() n'a pas ete appele : l'anglais par defaut. */
    private static boolean français;

    static {
        // { anglais, français }
        ajouter("titre", "Game launcher", "Lanceur du jeu");
        ajouter("onglet.nouvelles", "News", "Nouvelles");
        ajouter("onglet.plugins", "Plugins", "Plugins");
        ajouter("onglet.reglages", "Settings", "Réglages");

        ajouter("lien.site", "Website", "Site");
        ajouter("lien.compte", "Account", "Compte");
        ajouter("lien.discord", "Discord", "Discord");
        ajouter("lien.bogue", "Report a bug", "Signaler un bogue");

        ajouter("jouer", "Play", "Jouer");
        ajouter("preparation", "Preparing…", "Préparation…");
        ajouter("en.jeu", "In game", "En jeu");

        ajouter("nouvelles.chargement", "Loading the news…", "Chargement des nouvelles…");
        ajouter("nouvelles.aucune", "No news for now.", "Aucune nouvelle pour l'instant.");
        ajouter("nouvelles.lire", "Read on the website", "Lire sur le site");

        ajouter("plugins.intro",
            "Plugins switched on are copied into your plugins folder when the game starts.",
            "Les plugins activés sont copiés dans votre dossier de plugins au lancement du jeu.");
        ajouter("plugins.aucun", "No plugins come with this installation.",
            "Aucun plugin n'est livré avec cette installation.");
        ajouter("plugins.par", "by", "par");
        ajouter("plugins.camera", "Its zoom needs the mouse-wheel zoom setting on.",
            "Son zoom demande le réglage du zoom à la molette.");

        ajouter("reglages.memoire", "Memory", "Mémoire");
        ajouter("reglages.memoire.auto", "Automatic", "Automatique");
        ajouter("reglages.memoire.aide",
            "The most memory the game may use. Automatic lets Java choose.",
            "La mémoire maximale que le jeu peut utiliser. Automatique laisse Java choisir.");
        ajouter("reglages.zoom", "Mouse-wheel zoom", "Zoom à la molette");
        ajouter("reglages.apres", "After the game starts", "Après le lancement du jeu");
        ajouter("reglages.apres.cacher", "Hide the launcher", "Cacher le lanceur");
        ajouter("reglages.apres.fermer", "Close the launcher", "Fermer le lanceur");
        ajouter("reglages.langue", "Language", "Langue");
        ajouter("reglages.langue.auto", "Automatic (system)", "Automatique (système)");
        ajouter("reglages.langue.note", "Automatic follows the language of the system.",
            "Automatique suit la langue du système.");
        ajouter("reglages.dossier", "Open the data folder", "Ouvrir le dossier des données");
        ajouter("reglages.journaux", "Open the logs folder", "Ouvrir le dossier des journaux");

        ajouter("oui", "Yes", "Oui");
        ajouter("non", "No", "Non");

        ajouter("erreur.titre", "Error", "Erreur");
        ajouter("erreur.client", "The game client (client.jar) is missing from the installation.",
            "Le client du jeu (client.jar) manque dans l'installation.");
        ajouter("erreur.lancement", "The game could not be started:\n%s",
            "Le jeu n'a pas pu être lancé :\n%s");
        ajouter("erreur.plugins", "These plugins could not be copied: %s",
            "Ces plugins n'ont pas pu être copiés : %s");
        ajouter("erreur.demarrage", "The game stopped at start with code %d. The end of its log:",
            "Le jeu s'est arrêté au démarrage avec le code %d. La fin de son journal :");
    }

    private Textes() {}

    private static void ajouter(String cle, String anglais, String français) {
        TEXTES.put(cle, new String[] {anglais, français});
    }

    /**
     * @param langue "fr", "en", ou "auto" pour la langue du systeme
     */
    static void choisir(String langue) {
        français = langue.equals("auto")
            ? Locale.getDefault().getLanguage().equals("fr")
            : langue.equals("fr");
    }

    static boolean francais() {
        return français;
    }

    static String get(String cle) {
        return TEXTES.get(cle)[français ? 1 : 0];
    }

    static String f(String cle, Object... valeurs) {
        return String.format(get(cle), valeurs);
    }
}
