/*
 * Builds and runs the launcher's main Swing window: a painted header with outward links and
 * language flags, three card-switched pages (news, plugins, settings), and a play button in the
 * footer. The constructor loads the bundled plugin info, saves the settings when
 * reglages.accueillir asks for it, builds the interface through construire, then starts a
 * background news load whose result later refills the news column. The settings controls, plugin
 * checkboxes and flags write straight into the shared Reglages object and persist it at once
 * through enregistrer. A language change rebuilds the whole content pane on a later event. jouer
 * prepares and launches the game in a SwingWorker and hides the window; a daemon thread waits for
 * the game process to end, then either disposes the launcher or shows it again, with an error
 * dialog when the start failed.
 */
package lanceur;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.IntConsumer;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

/**
 * Fenêtre principale.
 *
 * <p>Trois onglets (Nouvelles / Plugins / Réglages) basculés par
 * {@code CardLayout}, les liens du site dans l'en-tête, et le gros bouton
 * « Jouer » en bas.</p>
 */
final class Fenetre extends JFrame
{

    /**
     * Outward addresses opened by the header links. SITE is also the fallback target when a news
     * item's own link fails Nouvelles.lienSur.
     */
    static final String SITE = "https://serveur.example/";
    static final String DISCORD = "https://discord.gg/exemple";
    static final String COMPTE = "https://compte.serveur.example/";
    static final String BOGUES = "https://serveur.example/site/bugreport/";

    /**
     * Path source for the bundled plugins, the news cache, the client jar, the player folders and
     * the folders opened from the settings page.
     */
    private final Chemins chemins;
    /**
     * Shared settings object that the settings controls, plugin checkboxes and language flags
     * modify in place; each change is followed by enregistrer.
     */
    private final Reglages reglages;
    /**
     * Shown in the footer with a "v" prefix.
     */
    private final String version;
    /** Plugins inclus. */
    private List<Plugins.Info> plugins = Collections.emptyList();
    /** Nouvelles du site, {@code null} tant qu'elles ne sont pas chargées. */
    private List<Nouvelles.Nouvelle> nouvelles;
    /** Traductions anglais→français des nouvelles. */
    private Map<String, Object> dictionnaire = Collections.emptyMap();
    /** Logo éditorial du lanceur. */
    private BufferedImage edition;

    /**
     * Recreated by every pied call, so after a language rebuild it refers to the new button; jouer
     * and the watcher thread update whichever button is current.
     */
    private Theme.Bouton boutonJouer;
    /**
     * Running game: set by a successful launch and cleared by the watcher when that process ends.
     * While it is set, pied labels the button as in game and keeps it disabled.
     */
    private Jeu jeu;
    /**
     * True only while the preparation worker runs; together with jeu it blocks a second launch in
     * jouer and sets the footer state on a rebuild.
     */
    private boolean enPreparation;
    /** Clé de l'onglet affiché. */
    private String ongletCourant = "nouvelles";

    /**
     * Order matters: plugins must be loaded before construire because pagePlugins reads them, and
     * chargerNouvelles must follow construire because its done callback fills colonneNouvelles.
     */
    Fenetre(Chemins chemins, Reglages reglages, String version)
    {
        // The title is read before construire calls Textes.choisir, so construire sets it again in
        // the chosen language.
        super(Textes.get("titre"));
        this.chemins = chemins;
        this.reglages = reglages;
        this.version = version;

        // Closing disposes the frame rather than exiting the JVM; the watcher and link-opening
        // threads are daemons, so they do not keep it alive on their own.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        // Both images share one try block: if the icon fails, the logo is not read either, edition
        // stays null and the header paints no logo. The error is only logged.
        try
        {
            setIconImage(ImageIO.read(Fenetre.class.getResource("/images/icone.png")));
            edition = ImageIO.read(Fenetre.class.getResource("/images/campingclub-edition.png"));
        } catch (Exception e)
        {
            Journal.erreur("Images not loaded", e);
        }

        plugins = Plugins.inclus(chemins.pluginsInclus());
        // reglages.accueillir receives the bundled plugin names; when it returns true the settings
        // are saved right away.
        if (reglages.accueillir(nomsPlugins()))
            enregistrer();

        construire();
        chargerNouvelles();
    }

    /**
     * Names come out in the same order as the plugin list.
     */
    private List<String> nomsPlugins()
    {
        List<String> noms = new ArrayList<>();
        for (Plugins.Info plugin : plugins) noms.add(plugin.nom);
        return noms;
    }

    /**
     * Construit (ou reconstruit) toute l'interface. Appelé au démarrage et
     * après un changement de langue.
     */
    private void construire()
    {
        // The language must be chosen first, because every component built below reads its strings
        // from Textes.
        Textes.choisir(reglages.langue);
        setTitle(Textes.get("titre"));

        // The root panel paints the theme's stone background itself instead of the default fill;
        // the child panels are non-opaque so it shows through.
        JPanel racine = new JPanel(new BorderLayout())
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                Theme.peindrePierre((Graphics2D) g, getWidth(), getHeight());
            }
        };
        // 880×600 is the nominal content size; ajusterALEcran may reduce it to fit the screen.
        racine.setPreferredSize(new Dimension(880, 600));

        racine.add(entete(), BorderLayout.NORTH);

        JPanel milieu = new JPanel(new BorderLayout(0, 8));
        milieu.setOpaque(false);
        milieu.setBorder(new EmptyBorder(0, 16, 0, 16));

        CardLayout cartes = new CardLayout();
        JPanel contenu = new JPanel(cartes);
        contenu.setOpaque(false);
        // The card names match the tab keys used below, so cartes.show can take a tab key
        // directly.
        contenu.add(pageNouvelles(), "nouvelles");
        contenu.add(pagePlugins(), "plugins");
        contenu.add(pageReglages(), "reglages");

        JPanel onglets = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        onglets.setOpaque(false);
        List<Theme.Bouton> boutons = new ArrayList<>();
        // Each key serves three roles: the text key "onglet.<key>", the card name, and the value
        // kept in ongletCourant.
        for (String cle : new String[] {"nouvelles", "plugins", "reglages"})
        {
            Theme.Bouton onglet = new Theme.Bouton(Textes.get("onglet." + cle),
                Theme.titre(15));
            onglet.setPreferredSize(new Dimension(150, 34));
            // Highlights the tab that matches ongletCourant, so a rebuild after a language change
            // keeps the same tab selected.
            onglet.choisi(cle.equals(ongletCourant));
            // A click records the key so later rebuilds reopen this tab, shows the card, and
            // highlights only this button among all of them. The boutons list is fully filled by
            // the loop before any click can run.
            onglet.action(() ->
            {
                ongletCourant = cle;
                cartes.show(contenu, cle);
                for (Theme.Bouton autre : boutons) autre.choisi(autre == onglet);
            });
            boutons.add(onglet);
            onglets.add(onglet);
        }
        // Needed because CardLayout shows the first card added (news) by default, even when
        // ongletCourant names another page.
        cartes.show(contenu, ongletCourant);

        milieu.add(onglets, BorderLayout.NORTH);
        milieu.add(contenu, BorderLayout.CENTER);
        racine.add(milieu, BorderLayout.CENTER);

        racine.add(pied(), BorderLayout.SOUTH);

        // Replacing the content pane drops the whole previous component tree; the fields such as
        // boutonJouer and colonneNouvelles already point to the new components.
        setContentPane(racine);
        pack();
        // pack runs first so the frame has real decoration insets and a current size for the
        // screen fit and the clamping that follow.
        ajusterALEcran(racine);
        // The window is centred only on the first build. A rebuild keeps it where the user left
        // it, and garderDansLEcran then pulls it back inside the usable area if the new size
        // overflows.
        if (!isVisible()) setLocationRelativeTo(null);
        garderDansLEcran();
        // boutonJouer was just assigned by pied during this build.
        boutonJouer.requestFocusInWindow();
    }

    /**
     * Réduit le contenu quand l'espace utile de l'écran est trop petit
     * (au minimum 640×400).
     */
    private void ajusterALEcran(JPanel racine)
    {
        // Example: a usable area of 1024×600 with frame insets of 8 on each side, 31 at the top
        // and 8 at the bottom gives width min(880, 1008) = 880 and height min(600, 561) = 561, so
        // the root becomes 880×561. The 640×400 floor applies even if the screen is smaller still.
        Rectangle utile = ecranUtile();
        Insets marge = getInsets();
        int largeur = Math.min(880, utile.width - marge.left - marge.right);
        int hauteur = Math.min(600, utile.height - marge.top - marge.bottom);
        if (largeur < 880 || hauteur < 600)
        {
            racine.setPreferredSize(new Dimension(Math.max(largeur, 640),
                Math.max(hauteur, 400)));
            pack();
            // Logs the root panel's actual size after the second pack, not the requested one.
            Journal.info("Window reduced to " + racine.getWidth() + "x" + racine.getHeight()
                + " to fit the screen " + utile);
        }
    }

    private void garderDansLEcran()
    {
        Rectangle utile = ecranUtile();
        // Clamps each axis into the usable area. Example: a 896 px wide window at x = 1500 on a
        // 1920 px area from x = 0 gives min(1500, 1024) = 1024. When the window is wider than the
        // area, the outer max wins and the left or top edge is kept visible.
        int x = Math.max(utile.x, Math.min(getX(), utile.x + utile.width - getWidth()));
        int y = Math.max(utile.y, Math.min(getY(), utile.y + utile.height - getHeight()));
        if (x != getX() || y != getY()) setLocation(x, y);
    }

    /** Écran moins les zones réservées (barre des tâches). */
    private Rectangle ecranUtile()
    {
        // Uses the screen the frame is currently on, minus the toolkit-reported reserved insets.
        GraphicsConfiguration config = getGraphicsConfiguration();
        Rectangle ecran = config.getBounds();
        Insets reserve = getToolkit().getScreenInsets(config);
        return new Rectangle(ecran.x + reserve.left, ecran.y + reserve.top,
            ecran.width - reserve.left - reserve.right,
            ecran.height - reserve.top - reserve.bottom);
    }

    /** Bandeau du haut : titre, logo, liens et drapeaux. */
    private JComponent entete()
    {
        JComponent entete = new JComponent()
        {
            @Override
            protected void paintComponent(Graphics g)
            {
                // Works on a copy so the interpolation hint and colours do not leak into the
                // painting of the child link row; the copy is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                // The title is drawn at fixed coordinates on the left, while the right-aligned
                // FlowLayout puts the link row on the right.
                Theme.texteGrave(g2, "2009SCAPE", Theme.titre(54), 22, 66);
                if (edition != null)
                {
                    // Logo redimensionné en bicubique.
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                        RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    // The logo is scaled into a fixed 264×28 box whatever its source size.
                    g2.drawImage(edition, 26, 78, 264, 28, null);
                }
                // Filet sous le bandeau.
                g2.setColor(Theme.OR_SOMBRE);
                // Two rules along the bottom, a 2 px one at height−4 and a 1 px one at height−2,
                // inset by 16 px to match the side borders of the middle panel.
                g2.fillRect(16, getHeight() - 4, getWidth() - 32, 2);
                g2.setColor(Theme.BORD_SOMBRE);
                g2.fillRect(16, getHeight() - 2, getWidth() - 32, 1);
                g2.dispose();
            }
        };
        entete.setPreferredSize(new Dimension(880, 122));
        // The right-aligned FlowLayout with an 18 px vertical gap places the link row at the top
        // right of the header.
        entete.setLayout(new FlowLayout(FlowLayout.RIGHT, 16, 18));

        JPanel liens = new JPanel(new FlowLayout(FlowLayout.RIGHT, 14, 0));
        liens.setOpaque(false);
        liens.add(new Theme.Lien(Textes.get("lien.site"), () -> ouvrir(SITE)));
        liens.add(new Theme.Lien(Textes.get("lien.compte"), () -> ouvrir(COMPTE)));
        liens.add(new Theme.Lien(Textes.get("lien.discord"), () -> ouvrir(DISCORD)));
        liens.add(new Theme.Lien(Textes.get("lien.bogue"), () -> ouvrir(BOGUES)));
        liens.add(drapeaux());

        entete.add(liens);
        return entete;
    }

    /** Les deux drapeaux de langue. */
    private JComponent drapeaux()
    {
        JPanel rangee = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
        rangee.setOpaque(false);
        // The selected state comes from the current Textes language, so exactly one of the two
        // flags starts highlighted.
        rangee.add(new Drapeau("en", "English", !Textes.francais()));
        rangee.add(new Drapeau("fr", "Français", Textes.francais()));
        return rangee;
    }

    /**
     * Petit drapeau cliquable, dessiné au pinceau : change la langue. La
     * langue choisie reste visible un peu plus vive, et le drapeau passé
     * dessus s'éclaire pour indiquer qu'il est cliquable.
     */
    final class Drapeau extends JComponent
    {
        /**
         * "en" or "fr", as passed by drapeaux; any value other than "fr" paints the English flag.
         */
        final String langue;
        /**
         * Fixed for the life of the flag. A language change rebuilds the whole interface, so new
         * flags get fresh values.
         */
        private final boolean choisi;
        private boolean survol;

        Drapeau(String langue, String infobulle, boolean choisi)
        {
            this.langue = langue;
            this.choisi = choisi;
            setToolTipText(infobulle);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseEntered(MouseEvent e)
                {
                    survol = true;
                    repaint();
                }
                @Override
                public void mouseExited(MouseEvent e)
                {
                    survol = false;
                    repaint();
                }
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // A click on the flag of the active language does nothing: the "fr" flag is
                    // ignored while Textes is French, and the "en" flag while it is not.
                    if (langue.equals("fr") == Textes.francais()) return;
                    choisirLangue(langue);
                }
            });
        }

        @Override
        public Dimension getPreferredSize()
        {
            // 28×21 leaves room around the 22×13 flag for its one-pixel outline.
            return new Dimension(28, 21);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            Theme.lisse(g2);

            int l = 22;
            int h = 13;
            // Centres the flag; in a 28×21 component this gives x = 3 and y = 4.
            int x = (getWidth() - l) / 2;
            int y = (getHeight() - h) / 2;

            // A flag that is neither selected nor hovered is drawn at 45% opacity.
            if (!choisi && !survol)
                g2.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, 0.45f));

            g2.translate(x, y);
            // After the translation the clip keeps the wide diagonal strokes inside the flag
            // rectangle.
            g2.clip(new Rectangle(0, 0, l, h));

            if (langue.equals("fr"))
            {
                g2.setColor(new Color(0, 35, 149));
                g2.fill(new Rectangle2D.Double(0, 0, l / 3.0, h));
                g2.setColor(Color.WHITE);
                g2.fill(new Rectangle2D.Double(l / 3.0, 0, l / 3.0, h));
                g2.setColor(new Color(237, 41, 57));
                // The last stripe is one pixel wider to cover the fractional right edge, since
                // 22/3 is not whole; the clip trims the excess.
                g2.fill(new Rectangle2D.Double(2 * l / 3.0, 0, l / 3.0 + 1, h));
            } else
            {
                // Union Jack, en coordonnées d'origine (60×30).
                g2.scale(l / 60.0, h / 30.0);
                g2.setColor(new Color(1, 33, 105));
                g2.fillRect(0, 0, 60, 30);
                // Each diagonal is drawn twice, a 6-unit white stroke under a 2-unit red one,
                // before the white and red crosses are filled over the centre; with the scale,
                // 60×30 units map onto 22×13 px.
                Line2D diag1 = new Line2D.Double(0, 0, 60, 30);
                Line2D diag2 = new Line2D.Double(60, 0, 0, 30);
                g2.setStroke(new BasicStroke(6));
                g2.setColor(Color.WHITE);
                g2.draw(diag1);
                g2.draw(diag2);
                g2.setStroke(new BasicStroke(2));
                g2.setColor(new Color(200, 16, 46));
                g2.draw(diag1);
                g2.draw(diag2);
                g2.setColor(Color.WHITE);
                g2.fillRect(25, 0, 10, 30);
                g2.fillRect(0, 10, 60, 10);
                g2.setColor(new Color(200, 16, 46));
                g2.fillRect(27, 0, 6, 30);
                g2.fillRect(0, 12, 60, 6);
            }
            // Disposes the translated, clipped, possibly translucent copy, so the outline below
            // uses a fresh copy: it is drawn opaque and not cut by the flag clip.
            g2.dispose();

            // Liseré discret autour du drapeau choisi ou survolé.
            if (choisi || survol)
            {
                g2 = (Graphics2D) g.create();
                g2.setColor(new Color(0, 0, 0, 120));
                // Starting at x−1, y−1 with size l+1 by h+1 draws a frame exactly one pixel
                // outside the 22×13 flag.
                g2.drawRect(x - 1, y - 1, l + 1, h + 1);
                g2.dispose();
            }
        }
    }

    /**
     * Change la langue de l'interface : enregistré tout de suite, puis les
     * textes sont reconstruits après l'action (jamais en plein clic).
     */
    private void choisirLangue(String langue)
    {
        // Compares with the stored setting, so moving from "auto" to a concrete language is still
        // recorded even if the displayed texts do not change.
        if (langue.equals(reglages.langue)) return;
        reglages.langue = langue;
        enregistrer();
        // The rebuild is deferred to a later event, so the component whose handler triggered it is
        // not removed while that handler is still running.
        SwingUtilities.invokeLater(this::construire);
    }

    /** Rangée du bas : version à gauche, JOUER à droite. */
    private JComponent pied()
    {
        JPanel pied = new JPanel(new BorderLayout());
        pied.setOpaque(false);
        pied.setBorder(new EmptyBorder(10, 16, 14, 16));

        JLabel versionLabel = etiquette("v" + version, Theme.PETIT, Theme.TEXTE_PALE);
        versionLabel.setVerticalAlignment(JLabel.BOTTOM);
        pied.add(versionLabel, BorderLayout.WEST);

        // The label follows the launch state, so a rebuild during preparation or while the game
        // runs shows the right text: running game first, then preparation, otherwise play.
        boutonJouer = new Theme.Bouton(
            Textes.get(jeu != null ? "en.jeu" : (enPreparation ? "preparation" : "jouer")),
            Theme.titre(26));
        boutonJouer.setPreferredSize(new Dimension(230, 58));
        // Disabled in the same two states that jouer refuses.
        boutonJouer.actif(jeu == null && !enPreparation);
        boutonJouer.action(this::jouer);
        pied.add(boutonJouer, BorderLayout.EAST);
        return pied;
    }

    /**
     * Colonne défilante à hauteur variable : les composants s'y empilent
     * en BoxLayout, et la largeur suit toujours la vue.
     */
    static final class Colonne extends JPanel implements Scrollable
    {

        /**
         * The 8 px right border keeps content clear of the vertical scrollbar.
         */
        Colonne()
        {
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(new EmptyBorder(0, 0, 0, 8));
        }

        @Override
        public Dimension getPreferredScrollableViewportSize()
        {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
        {
            // Each arrow or wheel step scrolls 18 px.
            return 18;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
        {
            // A page step scrolls one viewport height minus 36 px, so two unit steps of the
            // previous view stay visible; a 400 px viewport moves by 364.
            return visible.height - 36;
        }

        @Override
        public boolean getScrollableTracksViewportWidth()
        {
            // Tracking the viewport width makes wrapped text areas wrap at the visible width
            // instead of widening the column. Height is not tracked, so the column can grow taller
            // than the viewport and scroll.
            return true;
        }

        @Override
        public boolean getScrollableTracksViewportHeight()
        {
            return false;
        }
    }

    static JLabel etiquette(String texte, Font police, Color couleur)
    {
        JLabel label = new JLabel(texte);
        label.setFont(police);
        label.setForeground(couleur);
        return label;
    }

    /** Paragraphe non éditable et transparent, replié par mots. */
    static JTextArea paragraphe(String texte, Font police, Color couleur)
    {
        JTextArea zone = new JTextArea();
        // Le caret ne fait jamais défiler la vue.
        ((DefaultCaret) zone.getCaret())
            .setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        zone.setText(texte);
        zone.setFont(police);
        zone.setForeground(couleur);
        zone.setOpaque(false);
        zone.setEditable(false);
        zone.setFocusable(false);
        // With word wrap inside a width-tracking Colonne, each paragraph's height follows the
        // column width.
        zone.setLineWrap(true);
        zone.setWrapStyleWord(true);
        zone.setBorder(new EmptyBorder(0, 0, 0, 0));
        zone.setAlignmentX(LEFT_ALIGNMENT);
        return zone;
    }

    /** Garde un composant collé à gauche de la {@link Colonne}. */
    private static JComponent aligne(JComponent c)
    {
        c.setAlignmentX(LEFT_ALIGNMENT);
        return c;
    }

    private JComponent pageNouvelles()
    {
        Theme.Panneau page = new Theme.Panneau();
        page.setLayout(new BorderLayout());
        // Kept in a field so remplirNouvelles, and the worker's done callback, refill the current
        // column; each rebuild replaces it with a new one.
        colonneNouvelles = new Colonne();
        remplirNouvelles();
        page.add(Theme.defilement(colonneNouvelles), BorderLayout.CENTER);
        return page;
    }

    private Colonne colonneNouvelles;

    /** (Re)construit la liste des nouvelles à partir de ce qu'on a. */
    private void remplirNouvelles()
    {
        // Three states: null means still loading, an empty list means nothing to show, otherwise
        // one entry per news item.
        Colonne colonne = colonneNouvelles;
        colonne.removeAll();
        if (nouvelles == null)
            colonne.add(aligne(etiquette(Textes.get("nouvelles.chargement"),
                Theme.CORPS, Theme.TEXTE_PALE)));
        else if (nouvelles.isEmpty())
            colonne.add(paragraphe(Textes.get("nouvelles.aucune"), Theme.CORPS, Theme.TEXTE_PALE));
        else
        {
            // Long date style in the interface language, created on each refill so a language
            // rebuild changes it.
            DateFormat format = DateFormat.getDateInstance(DateFormat.LONG,
                Textes.francais() ? Locale.FRENCH : Locale.ENGLISH);
            // Dates use a fixed time zone rather than the machine's, so the same day is shown on
            // every computer.
            format.setTimeZone(TimeZone.getTimeZone("America/Toronto"));
            for (Nouvelles.Nouvelle nouvelle : nouvelles)
            {
                if (nouvelle.date != null)
                    colonne.add(aligne(etiquette(format.format(nouvelle.date),
                        Theme.PETIT, Theme.TEXTE_PALE)));
                // Titles, and summaries below, go through the loaded dictionary only when the
                // interface is French.
                String titre = Textes.francais()
                    ? Nouvelles.traduire(dictionnaire, nouvelle.titre) : nouvelle.titre;
                Theme.Lien lien = new Theme.Lien(titre, () ->
                {
                    // The item's link is checked with Nouvelles.lienSur at click time; if it
                    // fails, the site's home page opens instead.
                    if (Nouvelles.lienSur(nouvelle.lien)) ouvrir(nouvelle.lien);
                    else ouvrir(SITE);
                });
                lien.setToolTipText(Textes.get("nouvelles.lire"));
                colonne.add(aligne(lien));
                // The summary paragraph is skipped when empty, leaving only the date and title.
                if (!nouvelle.resume.isEmpty())
                    colonne.add(paragraphe(Textes.francais()
                        ? Nouvelles.traduire(dictionnaire, nouvelle.resume) : nouvelle.resume,
                        Theme.CORPS, Theme.TEXTE));
                // Fixed 14 px gap between items.
                colonne.add(Box.createVerticalStrut(14));
            }
        }
        // The children change after the column may already be shown, so layout and painting must
        // be requested again.
        colonne.revalidate();
        colonne.repaint();
    }

    /** Va chercher les nouvelles (et le dictionnaire) hors du fil EDT. */
    private void chargerNouvelles()
    {
        // doInBackground runs on a worker thread and done on the event thread, so the nouvelles
        // and dictionnaire fields are only written on the event thread.
        new SwingWorker<List<Nouvelles.Nouvelle>, Void>()
        {
            // Filled in the background and read in done, which runs after doInBackground has
            // finished.
            Map<String, Object> dico = Collections.emptyMap();

            @Override
            protected List<Nouvelles.Nouvelle> doInBackground()
            {
                List<Nouvelles.Nouvelle> liste = Nouvelles.charger(chemins.nouvellesCache());
                // If charger throws, this line is never reached: dico stays empty and get in done
                // throws.
                dico = Nouvelles.dictionnaire(chemins.donnees.resolve("langue.js"));
                return liste;
            }

            @Override
            protected void done()
            {
                try
                {
                    // An exception from the background work comes out of get here; the list then
                    // becomes empty, so the column shows the "no news" text instead of staying on
                    // the loading message.
                    nouvelles = get();
                } catch (Exception e)
                {
                    nouvelles = Collections.emptyList();
                }
                dictionnaire = dico;
                remplirNouvelles();
            }
        }.execute();
    }

    // ========================= Plugins =========================

    private JComponent pagePlugins()
    {
        Theme.Panneau page = new Theme.Panneau();
        page.setLayout(new BorderLayout(0, 8));
        page.add(paragraphe(Textes.get("plugins.intro"), Theme.CORPS, Theme.TEXTE_PALE),
            BorderLayout.NORTH);

        Colonne colonne = new Colonne();
        // With no bundled plugins, an explanatory paragraph is shown and the loop below adds
        // nothing.
        if (plugins.isEmpty())
            colonne.add(paragraphe(Textes.get("plugins.aucun"), Theme.CORPS, Theme.TEXTE_PALE));
        for (Plugins.Info plugin : plugins)
        {
            JPanel bloc = new JPanel(new GridBagLayout());
            bloc.setOpaque(false);
            bloc.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(74, 60, 40)),
                new EmptyBorder(8, 2, 8, 2)));

            // Each block is a two-column grid: the checkbox spans two rows in column 0, and column
            // 1 holds the title line and the description and takes all the extra width.
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridheight = 2;
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.insets = new Insets(1, 0, 0, 10);
            // The initial state comes from reglages.actifs; the callback adds or removes the
            // plugin name and saves at once.
            Theme.Case caseActive = new Theme.Case(reglages.actifs.contains(plugin.nom),
                actif ->
                {
                    if (actif) reglages.actifs.add(plugin.nom);
                    else reglages.actifs.remove(plugin.nom);
                    enregistrer();
                });
            caseActive.setToolTipText(plugin.nom);
            // Sans taille minimale, la case disparaît quand la description est longue.
            caseActive.setMinimumSize(caseActive.getPreferredSize());
            bloc.add(caseActive, c);

            c.gridx = 1;
            c.gridheight = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(0, 0, 2, 0);
            JPanel ligneTitre = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            ligneTitre.setOpaque(false);
            JLabel nom = etiquette(plugin.nom, Theme.CORPS_GRAS.deriveFont(14f), Theme.OR);
            nom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            nom.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Clicking the plugin name toggles the checkbox too.
                    caseActive.basculer();
                }
            });
            ligneTitre.add(nom);
            // Version and author are each appended only when non-empty, each after two spaces;
            // with both empty the label text is empty.
            ligneTitre.add(etiquette(
                (plugin.version.isEmpty() ? "" : "  " + plugin.version)
                    + (plugin.auteur.isEmpty() ? "" : "  " + Textes.get("plugins.par") + " " + plugin.auteur),
                Theme.PETIT, Theme.TEXTE_PALE));
            bloc.add(ligneTitre, c);

            c.gridy = 1;
            // DescriptionsPlugins picks the text from the plugin name, the plugin's own
            // description and whether the interface is French.
            String description = DescriptionsPlugins.description(plugin.nom,
                plugin.description, Textes.francais());
            // One plugin, matched by exact name, gets an extra localised note from
            // "plugins.camera".
            if (plugin.nom.equals("BasicInputQOL"))
                description = description + " " + Textes.get("plugins.camera");
            bloc.add(paragraphe(description, Theme.CORPS, Theme.TEXTE), c);
            bloc.setAlignmentX(LEFT_ALIGNMENT);
            // The cap lets a block grow up to 400 px past its preferred height at build time, for
            // example when its description wraps onto more lines at the column width, while
            // stopping BoxLayout from stretching it without limit.
            bloc.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                bloc.getPreferredSize().height + 400));
            colonne.add(bloc);
        }

        JScrollPane defilement = Theme.defilement(colonne);
        page.add(defilement, BorderLayout.CENTER);
        // Ramène le défilement en haut une fois la mise en page faite.
        SwingUtilities.invokeLater(() -> defilement.getViewport().setViewPosition(new Point(0, 0)));
        return page;
    }

    // ========================= Réglages =========================

    private JComponent pageReglages()
    {
        Theme.Panneau page = new Theme.Panneau();
        page.setLayout(new BorderLayout());
        Colonne c = new Colonne();

        Font police = Theme.CORPS_GRAS.deriveFont(14f);
        // The label column width is the widest of the four setting labels in bold 14 pt plus 20
        // px, so every control starts at the same x; a widest label of 180 px gives 200.
        FontMetrics métriques = c.getFontMetrics(police);
        int largeurÉtiquette = 0;
        for (String cle : new String[] {"reglages.memoire", "reglages.zoom", "reglages.apres", "reglages.langue"})
            largeurÉtiquette = Math.max(largeurÉtiquette, métriques.stringWidth(Textes.get(cle)));
        largeurÉtiquette += 20;

        // Mémoire : la valeur sauvegardée est un nombre de Mo (0 = réglage
        // automatique).
        String[] libellésMémoire = new String[Reglages.MEMOIRES.length];
        int indiceMémoire = 0;
        // Labels: 0 gives the automatic text, values of 1024 or more are shown in whole GB by
        // integer division (2048 → "2 GB", 1536 → "1 GB"), smaller ones in MB.
        for (int i = 0; i < libellésMémoire.length; i++)
        {
            int mo = Reglages.MEMOIRES[i];
            if (mo == 0) libellésMémoire[i] = Textes.get("reglages.memoire.auto");
            else libellésMémoire[i] = mo >= 1024
                ? (mo / 1024) + (Textes.francais() ? " Go" : " GB")
                : mo + (Textes.francais() ? " Mo" : " MB");
            // If the stored memoireMo matches no entry, the selector starts at index 0 while the
            // stored value stays as it is until the user steps.
            if (mo == reglages.memoireMo) indiceMémoire = i;
        }
        ligneReglage(c, largeurÉtiquette, police, "reglages.memoire", "reglages.memoire.aide",
            new Selecteur(libellésMémoire, indiceMémoire, indice ->
            {
                reglages.memoireMo = Reglages.MEMOIRES[indice];
                enregistrer();
            }));

        // Zoom molette
        String[] libellésOuiNon = new String[] {Textes.get("oui"), Textes.get("non")};
        // Yes is index 0 and No index 1, so index 0 maps to zoomMolette true.
        ligneReglage(c, largeurÉtiquette, police, "reglages.zoom", null,
            new Selecteur(libellésOuiNon, reglages.zoomMolette ? 0 : 1, indice ->
            {
                reglages.zoomMolette = indice == 0;
                enregistrer();
            }));

        // Après lancement
        String[] libellésApres = new String[] {
                Textes.get("reglages.apres.cacher"), Textes.get("reglages.apres.fermer")};
        // Index 0 hides the launcher after launch and index 1 closes it, mapped to
        // fermerAuLancement.
        ligneReglage(c, largeurÉtiquette, police, "reglages.apres", null,
            new Selecteur(libellésApres, reglages.fermerAuLancement ? 1 : 0, indice ->
            {
                reglages.fermerAuLancement = indice == 1;
                enregistrer();
            }));

        // Langue. Après un changement, l'interface est reconstruite.
        String[] codesLangue = {"auto", "en", "fr"};
        // Any stored value other than "en" or "fr" is shown as automatic, index 0.
        int indiceLangue = reglages.langue.equals("en") ? 1
            : reglages.langue.equals("fr") ? 2 : 0;
        // The chosen index maps to a code in codesLangue and goes through choisirLangue, which
        // saves the setting and rebuilds the interface.
        ligneReglage(c, largeurÉtiquette, police, "reglages.langue",
            "reglages.langue.note",
            new Selecteur(new String[] {Textes.get("reglages.langue.auto"),
                "English", "Français"}, indiceLangue, indice ->
                choisirLangue(codesLangue[indice])));

        c.add(Box.createVerticalStrut(14));
        JPanel dossiers = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dossiers.setOpaque(false);
        // Targets are Paths, so ouvrir creates the folder before opening it.
        dossiers.add(new Theme.Bouton(Textes.get("reglages.dossier"), Theme.CORPS_GRAS)
            .action(() -> ouvrir(chemins.donnees)));
        dossiers.add(Box.createHorizontalStrut(10));
        dossiers.add(new Theme.Bouton(Textes.get("reglages.journaux"), Theme.CORPS_GRAS)
            .action(() -> ouvrir(chemins.journaux())));
        dossiers.setBorder(new EmptyBorder(0, 4, 0, 4));
        // fixe caps the row's height so BoxLayout does not stretch the buttons vertically.
        c.add(fixe(dossiers));

        JScrollPane defilement = Theme.defilement(c);
        page.add(defilement, BorderLayout.CENTER);
        // As on the plugins page, the view is reset to the top once the layout has been done.
        SwingUtilities.invokeLater(() -> defilement.getViewport().setViewPosition(new Point(0, 0)));
        return page;
    }

    /**
     * Une ligne d'un réglage : l'étiquette à gauche, un composant,
     * et une note optionnelle dessous.
     */
    private static void ligneReglage(Colonne colonne, int largeurÉtiquette, Font police,
        String étiquetteCle, String noteCle, JComponent composant)
    {
        JPanel ligne = new JPanel(new BorderLayout(0, 0));
        ligne.setOpaque(false);
        // The bottom padding shrinks from 6 to 2 px when a note follows, so the note sits close to
        // its row.
        ligne.setBorder(new EmptyBorder(6, 4, noteCle == null ? 6 : 2, 4));
        JLabel libellé = etiquette(Textes.get(étiquetteCle), police, Theme.OR);
        // The label gets the shared column width and the control's height, so labels and controls
        // line up across rows.
        libellé.setPreferredSize(new Dimension(largeurÉtiquette, composant.getPreferredSize().height));
        ligne.add(libellé, BorderLayout.WEST);

        JPanel zoneControle = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        zoneControle.setOpaque(false);
        zoneControle.add(composant);
        ligne.add(zoneControle, BorderLayout.CENTER);
        colonne.add(fixe(ligne));

        if (noteCle != null)
        {
            JTextArea note = paragraphe(Textes.get(noteCle), Theme.PETIT, Theme.TEXTE_PALE);
            // The note is indented by the label width plus the row's 4 px left padding, so it
            // starts under the control rather than under the label.
            note.setBorder(new EmptyBorder(0, largeurÉtiquette + 4, 8, 4));
            colonne.add(note);
        }
    }

    /** Cale un composant à gauche de la colonne, à sa hauteur naturelle. */
    private static JComponent fixe(JComponent c)
    {
        c.setAlignmentX(LEFT_ALIGNMENT);
        // Setting the maximum height to the preferred height stops BoxLayout from stretching the
        // component into spare vertical space, while it can still take the full width.
        c.setMaximumSize(new Dimension(Integer.MAX_VALUE, c.getPreferredSize().height));
        return c;
    }

    /** Sélecteur à flèches : &lt; libellé &gt;. */
    static final class Selecteur extends JPanel
    {
        private final String[] choix;
        /**
         * Current index into choix; choix[defaut] is read right away in the constructor, so defaut
         * has to be a valid index into a non-empty array.
         */
        private int indice;
        private final JLabel valeur;
        /** Largeur minimale du libellé. */
        static final int LARGEUR_SELECTEUR = 380;

        Selecteur(String[] choix, int defaut, IntConsumer action)
        {
            super(new BorderLayout(6, 0));
            this.choix = choix;
            this.indice = defaut;
            setOpaque(false);

            // The widest option in bold is measured so the label keeps one width while the user
            // steps, with a minimum of 380: a widest option of 120 px gives max(144, 380) = 380.
            int large = 0;
            JLabel mesure = new JLabel();
            for (String c : choix)
                large = Math.max(large, mesure.getFontMetrics(Theme.CORPS_GRAS).stringWidth(c));

            valeur = etiquette(choix[indice], Theme.CORPS_GRAS, Theme.TEXTE);
            valeur.setHorizontalAlignment(JLabel.CENTER);
            valeur.setPreferredSize(new Dimension(Math.max(large + 24, LARGEUR_SELECTEUR), 30));

            Theme.Bouton précédent = new Theme.Bouton("<", Theme.CORPS_GRAS);
            Theme.Bouton suivant = new Theme.Bouton(">", Theme.CORPS_GRAS);
            précédent.setPreferredSize(new Dimension(34, 30));
            suivant.setPreferredSize(new Dimension(34, 30));
            précédent.action(() ->
            {
                // Stepping back wraps around; adding choix.length before subtracting keeps the
                // value non-negative, e.g. with 3 choices, 0 becomes (0+3−1)%3 = 2.
                indice = (indice + choix.length - 1) % choix.length;
                valeur.setText(choix[indice]);
                // The callback receives the new index after the label is updated, on every step.
                action.accept(indice);
            });
            suivant.action(() ->
            {
                // Stepping forward wraps from the last index back to 0, e.g. 2 becomes 0 with 3
                // choices.
                indice = (indice + 1) % choix.length;
                valeur.setText(choix[indice]);
                action.accept(indice);
            });

            add(précédent, BorderLayout.WEST);
            add(valeur, BorderLayout.CENTER);
            add(suivant, BorderLayout.EAST);
        }

        /**
         * Reports the index shown on the label.
         */
        int choix()
        {
            return indice;
        }
    }

    // ========================= Actions =========================

    private void enregistrer()
    {
        // Save errors are only logged; the in-memory settings keep the change either way.
        try
        {
            reglages.enregistrer();
        } catch (Exception e)
        {
            Journal.erreur("Settings not saved", e);
        }
    }

    /**
     * Prépare puis lance le jeu. La préparation (extraction du client,
     * synchronisation des plugins) se fait hors du fil EDT pour ne jamais
     * geler la fenêtre.
     */
    private void jouer()
    {
        // Ignores the call while a game runs or a launch is being prepared.
        if (jeu != null || enPreparation) return;
        // The client jar is checked before any preparation; if it is missing, an error is shown
        // and no state changes.
        if (!Files.isRegularFile(chemins.clientJar()))
        {
            erreur(Textes.get("erreur.client"));
            return;
        }
        enPreparation = true;
        boutonJouer.actif(false);
        boutonJouer.texte(Textes.get("preparation"));
        // A copy of the active plugin names is taken on the event thread, so the worker does not
        // read reglages.actifs while checkboxes may still change it.
        TreeSet<String> actifs = new TreeSet<>(reglages.actifs);

        new SwingWorker<Jeu, Void>()
        {
            // Names of plugins that failed to synchronise; stays empty if the worker fails before
            // synchroniser runs.
            List<String> echecs = Collections.emptyList();

            @Override
            protected Jeu doInBackground() throws Exception
            {
                // The steps run in order: prepare the folders, synchronise plugins into the player
                // folder, write the client config from the template with the zoom setting, then
                // launch. Any exception stops the rest and reaches done through get.
                chemins.preparer();
                echecs = Plugins.synchroniser(plugins, chemins.pluginsJoueur(), actifs);
                ConfigClient.ecrire(chemins.configModele(), chemins.configJoueur(),
                    chemins.pluginsJoueur(), reglages.zoomMolette);
                return Jeu.lancer(chemins, reglages);
            }

            @Override
            protected void done()
            {
                // Cleared first, so both the failure and the success paths leave the preparation
                // state.
                enPreparation = false;
                try
                {
                    jeu = get();
                } catch (Exception e)
                {
                    // get wraps a background exception in an ExecutionException; the cause is
                    // unwrapped for the log and the message.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    Journal.erreur("The game did not start", cause);
                    boutonJouer.texte(Textes.get("jouer"));
                    boutonJouer.actif(true);
                    erreur(Textes.f("erreur.lancement", cause.getMessage()));
                    return;
                }
                // Plugin failures are reported after a successful launch; the game still runs.
                if (!echecs.isEmpty())
                    erreur(Textes.f("erreur.plugins", String.join(", ", echecs)));
                boutonJouer.texte(Textes.get("en.jeu"));
                // Starts watching before hiding the window; the watcher shows it again when the
                // game ends.
                surveiller(jeu);
                setVisible(false);
            }
        }.execute();
    }

    /** Surveille la fin du processus de jeu, puis referme ou réaffiche. */
    private void surveiller(Jeu jeu)
    {
        // waitFor blocks, so it runs on its own thread. The exit code and the end time taken right
        // after it are passed to echecAuDemarrage to tell an early failure from a normal end.
        Thread gardien = new Thread(() ->
        {
            int code;
            try
            {
                code = jeu.processus.waitFor();
            } catch (InterruptedException e)
            {
                // If interrupted, watching stops silently and the window is not shown again by
                // this thread.
                return;
            }
            long maintenant = System.currentTimeMillis();
            Journal.info("The game closed with code " + code);
            SwingUtilities.invokeLater(() ->
            {
                // Clears jeu only if it still refers to this game.
                if (this.jeu == jeu) this.jeu = null;
                // If the frame has been disposed meanwhile, nothing more is done.
                if (!isDisplayable()) return;
                // With close-after-launch on, a normal end disposes the launcher. An early failure
                // falls through instead, so the window comes back with the error.
                if (reglages.fermerAuLancement && !jeu.echecAuDemarrage(code, maintenant))
                {
                    Journal.info("Game closed, closing the launcher as set");
                    dispose();
                    return;
                }
                boutonJouer.texte(Textes.get("jouer"));
                boutonJouer.actif(true);
                setVisible(true);
                toFront();

                if (jeu.echecAuDemarrage(code, maintenant))
                {
                    // On an early failure, jeu.fin(25) is shown in an unwrapped monospaced area
                    // inside a 640×280 scroll pane, below a message that carries the exit code.
                    JTextArea texteErreur = paragraphe(jeu.fin(25), new Font("Monospaced",
                        Font.PLAIN, 11), Color.BLACK);
                    texteErreur.setLineWrap(false);
                    JScrollPane defilement = new JScrollPane(texteErreur);
                    defilement.setPreferredSize(new Dimension(640, 280));
                    JPanel contenu = new JPanel(new BorderLayout(0, 10));
                    contenu.add(texteBoite(Textes.f("erreur.demarrage", code), 640), BorderLayout.NORTH);
                    contenu.add(defilement, BorderLayout.CENTER);
                    JOptionPane.showMessageDialog(this, contenu, Textes.get("erreur.titre"),
                        JOptionPane.ERROR_MESSAGE);
                }
            });
        }, "surveillance-du-jeu");
        // Daemon, so this thread does not keep the JVM running after the launcher is gone.
        gardien.setDaemon(true);
        gardien.start();
    }

    void erreur(String message)
    {
        // The frame is the parent only while visible; while it is hidden during a launch, a null
        // parent gives a standalone dialog.
        JOptionPane.showMessageDialog(isVisible() ? this : null, texteBoite(message, 440),
            Textes.get("erreur.titre"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Un message de boîte de dialogue en HTML échappé, replié à la largeur
     * voulue ; {@code \n} y fait un retour à la ligne.
     */
    static JLabel texteBoite(String message, int largeurPx)
    {
        // & is escaped first so the entities added for < and > are not escaped again; newlines
        // then become <br>. Example: "a<b\nc" becomes "a&lt;b<br>c".
        String html = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\n", "<br>");
        // The CSS width is 75% of the requested pixels, rounded: 440 gives 330 and 640 gives 480.
        long repli = Math.round(largeurPx * 0.75);
        return new JLabel("<html><body style='width: " + repli + "px'>" + html + "</body></html>");
    }

    /** Ouvre une adresse web, un dossier ou un fichier dans l'application standard. */
    static void ouvrir(Object cible)
    {
        // Runs on a separate daemon thread so slow desktop calls or process starts do not block
        // the event thread; every failure is only logged.
        Thread thread = new Thread(() ->
        {
            try
        {
            // Path targets are created first, so opening a folder that does not exist yet still
            // works.
            if (cible instanceof Path) Files.createDirectories((Path) cible);
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            // Strings go to the browser through the BROWSE action and Paths to the default
            // application through OPEN; when either is unavailable, the code falls back to a
            // platform command.
            if (cible instanceof String && desktop != null
                    && desktop.isSupported(Desktop.Action.BROWSE))
            {
                desktop.browse(new URI((String) cible));
                return;
            }
            if (cible instanceof Path && desktop != null
                    && desktop.isSupported(Desktop.Action.OPEN))
            {
                desktop.open(((Path) cible).toFile());
                return;
            }
            // The fallback argument is the absolute path for a Path and the raw string otherwise;
            // the command is chosen from the Chemins OS checks, and its output goes to the null
            // device.
            String arg = cible instanceof Path
                ? ((Path) cible).toFile().getAbsolutePath() : (String) cible;
            String commande = Chemins.windows() ? "explorer"
                : (Chemins.mac() ? "open" : "xdg-open");
            new ProcessBuilder(commande, arg).redirectErrorStream(true)
                .redirectOutput(new File(Chemins.windows() ? "NUL" : "/dev/null")).start();
        } catch (Exception e)
        {
            Journal.erreur("Cannot open " + cible, e);
        }
        }, "ouverture");
        thread.setDaemon(true);
        thread.start();
    }
}
