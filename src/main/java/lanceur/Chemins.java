/*
 * Works out the two roots of the launcher: the installation folder, which is only read, and the
 * player's data folder, where everything is written. detecter() takes each root from a system
 * property (lanceur.installation, lanceur.donnees) when one is set, and otherwise derives it. The
 * installation root defaults to the folder holding the code that was loaded, and the data root
 * defaults to a per-platform location. detecter() creates the data folder and stores both roots as
 * absolute, normalized paths. All other methods resolve fixed names against these two fields, and
 * preparer() creates the player's subfolders.
 */
package lanceur;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Tous les chemins dont le lanceur a besoin, calcules une seule fois.
 *
 * Univers 1 : l'installation, d'ou le lanceur ne fait que lire.
 *
 * Univers 2 : les donnees du joueur, dans son dossier utilisateur : plugins, journaux,
 * reglages et le <code>config.json</code> avec lequel le jeu est lance (<code>--config</code>).
 */
final class Chemins {

    /**
     * Set once in the constructor and never changed, so every path built from it stays the same
     * for the whole session.
     */
    final Path installation;
    final Path donnees;

    Chemins(Path installation, Path donnees) {
        this.installation = installation;
        this.donnees = donnees;
    }

    static Chemins detecter() throws Exception {
        Path racineInstallation;
        String proprieteInstallation = System.getProperty("lanceur.installation");
        if (proprieteInstallation != null) {
            racineInstallation = Paths.get(proprieteInstallation);
        } else {
            // The code source is the jar, or the classes folder, the class was loaded from, so its
            // parent is the folder it sits in: /opt/jeu/lanceur.jar gives /opt/jeu.
            URL source = Chemins.class.getProtectionDomain().getCodeSource().getLocation();
            racineInstallation = Paths.get(source.toURI()).getParent();
        }

        Path dossierDonnees;
        String proprieteDonnees = System.getProperty("lanceur.donnees");
        if (proprieteDonnees != null) {
            dossierDonnees = Paths.get(proprieteDonnees);
        } else {
            dossierDonnees = dossierDonnees();
        }
        // Only the data folder is created here, whichever way it was chosen. The installation
        // folder is never created, since nothing is written to it.
        Files.createDirectories(dossierDonnees);
        return new Chemins(
            racineInstallation.toAbsolutePath().normalize(),
            dossierDonnees.toAbsolutePath().normalize()
        );
    }

    /**
     * The empty default means a missing os.name gives false instead of a NullPointerException;
     * mac() relies on the same default.
     */
    static boolean windows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    static boolean appImage() {
        String appImage = System.getenv("APPIMAGE");
        // True only when APPIMAGE is set and not empty; a variable set to an empty string counts
        // as absent.
        return appImage != null && !appImage.isEmpty();
    }

    static boolean mac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    private static Path dossierDonnees() {
        String home = System.getProperty("user.home");
        if (windows()) {
            String appData = System.getenv("APPDATA");
            // Without APPDATA, the folder is made directly under the home directory.
            return Paths.get(appData != null ? appData : home, "CampingClub-2009scape");
        }
        if (mac()) {
            return Paths.get(home, "Library", "Application Support", "CampingClub-2009scape");
        }
        // On any system that is neither Windows nor macOS, a non-empty XDG_DATA_HOME wins;
        // otherwise ~/.local/share is used. The folder name is lowercase here, unlike on Windows
        // and macOS.
        String xdg = System.getenv("XDG_DATA_HOME");
        return xdg != null && !xdg.isEmpty()
            ? Paths.get(xdg, "campingclub-2009scape")
            : Paths.get(home, ".local", "share", "campingclub-2009scape");
    }

    // --- univers 1 : installation, lecture seule ---

    Path clientJar() { return installation.resolve("client.jar"); }
    Path configModele() { return installation.resolve("config.json"); }
    Path pluginsInclus() { return installation.resolve("plugins"); }
    Path icone() { return installation.resolve("2009scape-cc.png"); }

    // --- univers 2 : donnees du joueur ---

    Path pluginsJoueur() { return donnees.resolve("plugins"); }
    Path configJoueur() { return donnees.resolve("config.json"); }
    Path journaux() { return donnees.resolve("journaux"); }
    Path reglages() { return donnees.resolve("lanceur.properties"); }
    Path nouvellesCache() { return donnees.resolve("nouvelles.xml"); }
    Path verrou() { return donnees.resolve(".verrou"); }

    /*
     * Sous Windows, javaw.exe est prefere quand il existe : il n'ouvre pas de console.
     */
    Path java() {
        // java.home is that of the JVM running the launcher, so the game starts on the same
        // runtime.
        Path bin = Paths.get(System.getProperty("java.home"), "bin");
        if (windows()) {
            Path javaw = bin.resolve("javaw.exe");
            if (Files.exists(javaw)) return javaw;
            return bin.resolve("java.exe");
        }
        return bin.resolve("java");
    }

    /**
     * createDirectories does nothing for folders that already exist, so this can be called at
     * every start.
     */
    void preparer() throws IOException {
        Files.createDirectories(pluginsJoueur());
        Files.createDirectories(journaux());
    }
}
