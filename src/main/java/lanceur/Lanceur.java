/*
 * The start class: finds the two roots, opens the launcher log in the data folder, loads the
 * player's settings, and shows the window on the Swing thread. The version shown in the window is
 * the Implementation-Version of the jar's manifest.
 */
package lanceur;

import javax.swing.SwingUtilities;

/**
 * Point d'entree du lanceur.
 */
public final class Lanceur {

    private Lanceur() {}

    public static void main(String[] args) throws Exception {
        Chemins chemins = Chemins.detecter();
        Journal.ouvrir(chemins.journaux());
        Reglages reglages = Reglages.charger(chemins.reglages());
        String version = Lanceur.class.getPackage().getImplementationVersion();
        SwingUtilities.invokeLater(() -> new Fenetre(chemins, reglages, version).setVisible(true));
    }
}
