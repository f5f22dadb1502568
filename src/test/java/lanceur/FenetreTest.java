/*
 * Starts the launcher through Lanceur.main and drives the one window it opens by sending it mouse
 * events and reading its components. The installation is copied from stubs/installation into a
 * temporary folder, with a client.jar compiled from stubs/client, and the data folder is temporary
 * too. demarrer sets all of this up once and fermer disposes the window once, so every test shares
 * the same window, data folder and saved settings. The helpers find components by their
 * BorderLayout positions. surEdt and attendre run each check on the Swing thread, and attendre
 * polls for states the game process reaches later.
 */
package lanceur;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * La fenetre telle que Lanceur la demarre, sous Xvfb, sur une installation faite de
 * stubs/installation et d'un client.jar construit depuis stubs/client.
 */
class FenetreTest {

    @TempDir
    static Path dossier;
    /**
     * The data folder handed to the launcher; the tests read lanceur.properties, plugins and
     * config.json back from it.
     */
    static Path donnees;
    static Fenetre fenetre;

    @BeforeAll
    static void demarrer() throws Exception {
        Path installation = dossier.resolve("installation");
        Fichiers.copier(Paths.get("stubs/installation"), installation);
        construireClient(installation.resolve("client.jar"));
        donnees = dossier.resolve("donnees");
        // Set before Lanceur.main runs, since main detects the folders and loads
        // lanceur.properties at once.
        System.setProperty("lanceur.installation", installation.toString());
        System.setProperty("lanceur.donnees", donnees.toString());
        // lire appends the file name to this address, so the news go to a loopback address and not
        // to Fenetre.SITE.
        System.setProperty("lanceur.site", "http://127.0.0.1:9/");

        // main only queues the window on the Swing thread and then returns.
        Lanceur.main(new String[0]);
        // This runs on the Swing thread after the task main queued, so the window already exists;
        // the isDisplayable check skips frames that have been disposed, and the result is null
        // when no Fenetre is found.
        fenetre = surEdt(() -> {
            for (Frame cadre : Frame.getFrames()) {
                if (cadre instanceof Fenetre && cadre.isDisplayable()) {
                    return (Fenetre) cadre;
                }
            }
            return null;
        });
    }

    @AfterAll
    static void fermer() throws Exception {
        SwingUtilities.invokeAndWait(() -> fenetre.dispose());
    }

    /** Compile le client de remplacement et en fait un jar executable. */
    static void construireClient(Path jar) throws Exception {
        Path classes = Files.createTempDirectory(dossier, "client");
        // The system compiler is present only on a JDK; run returns 0 when the compilation
        // succeeds.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", classes.toString(), "stubs/client/Client.java"));
        Manifest manifeste = new Manifest();
        manifeste.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The Main-Class entry is what lets the jar be started with java -jar.
        manifeste.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "Client");
        try (OutputStream sortie = Files.newOutputStream(jar);
             JarOutputStream archive = new JarOutputStream(sortie, manifeste)) {
            archive.putNextEntry(new JarEntry("Client.class"));
            archive.write(Files.readAllBytes(classes.resolve("Client.class")));
        }
    }

    @Test
    void laFenetreSOuvreAvecSesOngletsSaVersionEtJouer() throws Exception {
        assertTrue(surEdt(fenetre::isVisible));
        assertEquals("Game launcher", fenetre.getTitle());
        // The three tab buttons, matching the news, plugins and settings tabs of Textes.
        assertEquals(3, onglets().getComponentCount());
        JLabel version = (JLabel) partie(pied(), BorderLayout.WEST);
        // This is the same value Lanceur gives the window, so the check holds even when it is null
        // and the label reads vnull.
        assertEquals("v" + Lanceur.class.getPackage().getImplementationVersion(), version.getText());
        assertTrue(partie(pied(), BorderLayout.EAST) instanceof Theme.Bouton);
    }

    @Test
    void unOngletChoisiMontreSaPage() throws Exception {
        cliquer(onglets().getComponent(2));
        // The page for the chosen tab must be shown and the first page hidden.
        assertTrue(surEdt(() -> page(2).isVisible() && !page(0).isVisible()));
        cliquer(onglets().getComponent(0));
        assertTrue(surEdt(() -> page(0).isVisible()));
    }

    @Test
    void unReglageChangeEstRetrouveAuDemarrageSuivant() throws Exception {
        // Memoire : de Automatique a 512 Mo avec la fleche de droite.
        Fenetre.Selecteur memoire = surEdt(() -> trouver(page(2), Fenetre.Selecteur.class).get(0));
        // This clicks the right arrow at the east of the first selector on the settings page; in
        // Reglages.MEMOIRES it moves from index 0, the value 0, to index 1, the value 512. The
        // reload from disk shows that the change was saved without any other action.
        cliquer(partie(memoire, BorderLayout.EAST));
        assertEquals(512, Reglages.charger(donnees.resolve("lanceur.properties")).memoireMo);
    }

    @Test
    void jouerSynchroniseLesPluginsLanceLeClientPuisMontreSonEchec() throws Exception {
        // EscClose, le deuxieme plugin par ordre de nom, est desactive.
        cliquer(surEdt(() -> trouver(page(1), Theme.Case.class).get(1)));
        // The Play button sits at the east of the footer; the window hides once the game has
        // started.
        cliquer(partie(pied(), BorderLayout.EAST));
        attendre(() -> !fenetre.isVisible());

        Path plugins = donnees.resolve("plugins");
        // The marker shows that the launcher made this copy.
        assertTrue(Files.exists(plugins.resolve("BasicInputQOL").resolve(Plugins.MARQUEUR)));
        // The plugin that was switched off has no copy at all.
        assertFalse(Files.exists(plugins.resolve("EscClose")));
        String config = new String(Files.readAllBytes(donnees.resolve("config.json")),
            StandardCharsets.UTF_8);
        // The path goes through ConfigClient.chaine here as well, so the check matches whatever
        // quoting it applies.
        assertTrue(config.contains("\"pluginsFolder\": " + ConfigClient.chaine(plugins.toString())));
        // zoomMolette defaults to true, and no test here changes it.
        assertTrue(config.contains("\"mouseWheelZoom\": true"));

        // jeu is private and is read by reflection on the Swing thread.
        Field champ = Fenetre.class.getDeclaredField("jeu");
        champ.setAccessible(true);
        Jeu jeu = surEdt(() -> (Jeu) champ.get(fenetre));
        try {
            attendre(() -> jeu.fin(1).startsWith("Plugins in"));
            // Only the plugins still switched on are listed, with EscClose missing between them.
            assertTrue(jeu.fin(1).contains("BasicInputQOL, SessionClock"));
        } finally {
            // Arrete avant 30 s : la fenetre revient avec le code et la fin du journal.
            jeu.processus.destroy();
        }
        AtomicReference<JDialog> boite = new AtomicReference<>();
        // This polls until any JDialog is visible, which is the error box shown after the process
        // ends.
        attendre(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) boite.set((JDialog) w);
            }
            return boite.get() != null;
        });
        String message = surEdt(() -> ((JLabel) trouver(boite.get(), JLabel.class).get(0)).getText());
        // The code comes from Textes erreur.demarrage and must match the real exit value of the
        // process.
        assertTrue(message.contains("code " + jeu.processus.exitValue()));
        assertTrue(surEdt(() -> trouver(boite.get(), JTextArea.class).get(0).getText())
            .contains("Maximum heap"));
        SwingUtilities.invokeAndWait(() -> boite.get().dispose());
        // Once the box is closed, the window is shown again.
        assertTrue(surEdt(fenetre::isVisible));
    }

    // --- la fenetre, parcourue comme construire() l'assemble ---

    static Component partie(Container conteneur, String ou) {
        // This throws ClassCastException unless the container uses a BorderLayout.
        return ((BorderLayout) conteneur.getLayout()).getLayoutComponent(ou);
    }

    static JPanel pied() {
        return (JPanel) partie(fenetre.getContentPane(), BorderLayout.SOUTH);
    }

    static JPanel milieu() {
        return (JPanel) partie(fenetre.getContentPane(), BorderLayout.CENTER);
    }

    static JPanel onglets() {
        return (JPanel) partie(milieu(), BorderLayout.NORTH);
    }

    /**
     * The pages are the children of the center panel, in the same order as the tab buttons.
     */
    static Component page(int i) {
        return ((Container) partie(milieu(), BorderLayout.CENTER)).getComponent(i);
    }

    /**
     * Depth first, with the root before its children and the children in component order; so
     * get(1) is the second match in that order.
     */
    static <T> List<T> trouver(Component racine, Class<T> type) {
        List<T> trouves = new ArrayList<>();
        if (type.isInstance(racine)) trouves.add(type.cast(racine));
        if (racine instanceof Container) {
            for (Component enfant : ((Container) racine).getComponents()) {
                trouves.addAll(trouver(enfant, type));
            }
        }
        return trouves;
    }

    /** Un clic de souris au milieu du composant, comme le ferait le joueur. */
    static void cliquer(Component c) throws Exception {
        // The events are dispatched straight to the component on the Swing thread, with one
        // timestamp and button 1.
        SwingUtilities.invokeAndWait(() -> {
            int x = c.getWidth() / 2;
            int y = c.getHeight() / 2;
            long t = System.currentTimeMillis();
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
                MouseEvent.MOUSE_CLICKED}) {
                c.dispatchEvent(new MouseEvent(c, id, t, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1,
                    false, MouseEvent.BUTTON1));
            }
        });
        // Tasks that the click handlers queued run before this empty task, so they are done when
        // cliquer returns.
        SwingUtilities.invokeAndWait(() -> {});
    }

    static <T> T surEdt(Callable<T> appel) throws Exception {
        AtomicReference<T> resultat = new AtomicReference<>();
        AtomicReference<Exception> erreur = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                resultat.set(appel.call());
            } catch (Exception e) {
                erreur.set(e);
            }
        });
        // An exception thrown on the Swing thread is rethrown on the test thread.
        if (erreur.get() != null) throw erreur.get();
        return resultat.get();
    }

    static void attendre(Callable<Boolean> condition) throws Exception {
        // The condition is checked on the Swing thread every 100 ms, and the test fails after 20
        // s.
        long fin = System.currentTimeMillis() + 20_000;
        while (!surEdt(condition)) {
            assertTrue(System.currentTimeMillis() < fin, "waited 20 s in vain");
            Thread.sleep(100);
        }
    }
}
