/*
 * Supplies the launcher's shared look: a colour palette, fonts, a text-width helper and Swing
 * components that paint themselves by hand. The stone texture is built once on first use by
 * pierre() and tiled by peindrePierre, and cadre draws the bevelled frame that Panneau, Bouton,
 * Case and the scroll thumb all reuse. Each component's paint method copies the Graphics, applies
 * lisse, draws, then disposes the copy. Bouton keeps hover, press, enabled and selected flags that
 * its listeners update before each repaint, and it runs its action on a mouse release inside its
 * bounds or on Enter or Space.
 */
package lanceur;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Jeu d'outils visuels du lanceur : le parchemin. Un vieux grimoire chaud –
 * pierre usée, ferrures d'or, police serif gravée. Tout se dessine à la main
 * (aucune image de fond).
 */
final class Theme {

    // ---- Palette -----------------------------------------------------------

    static final Color OR = new Color(0xFFCC33);
    static final Color OR_CLAIR = new Color(0xFFE88A);
    static final Color OR_SOMBRE = new Color(0x9C741C);
    static final Color TEXTE = new Color(0xE9DCB8);
    static final Color TEXTE_PALE = new Color(0xB5A682);
    static final Color FOND_PANNEAU = new Color(0x2A2117);
    static final Color FOND_LIGNE = new Color(0x33291D);
    static final Color BORD_CLAIR = new Color(0x7A664A);
    static final Color BORD_SOMBRE = new Color(0x140F0A);
    /**
     * Base colour of the generated stone; the blobs in pierre() are shifted from its channels, so
     * changing it retints the whole texture.
     */
    static final Color PIERRE = new Color(0x4A4238);

    // ---- Polices -----------------------------------------------------------

    /** Police de titre : Cinzel, ou un serif gras à défaut. */
    static final Font TITRE;
    /**
     * Logical fonts need no loading, so only the title font has a fallback path.
     */
    static final Font CORPS = new Font(Font.SANS_SERIF, Font.PLAIN, 13);
    static final Font CORPS_GRAS = CORPS.deriveFont(Font.BOLD);
    static final Font PETIT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

    static {
        // Any exception while opening or parsing the bundled font, including a missing resource,
        // is logged and replaced by a bold 12-point serif, so TITRE is never left unset.
        Font cinzel;
        try (InputStream flux = Theme.class.getResourceAsStream("/polices/Cinzel.ttf")) {
            cinzel = Font.createFont(Font.TRUETYPE_FONT, flux);
        } catch (Exception e) {
            Journal.erreur("Title font not loaded, using a serif font", e);
            cinzel = new Font(Font.SERIF, Font.BOLD, 12);
        }
        TITRE = cinzel;
    }

    /**
     * Always derive the size here: a font from Font.createFont comes at 1 point, and the fallback
     * is fixed at 12, so TITRE alone is not usable at display size.
     */
    static Font titre(float taille) {
        return TITRE.deriveFont(Font.BOLD, taille);
    }

    /**
     * Fixed render context with an identity transform and the same antialias and fractional-metric
     * settings that lisse applies, so widths measured without a Graphics match what is drawn.
     */
    static final FontRenderContext RENDU = new FontRenderContext(null,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON,
            RenderingHints.VALUE_FRACTIONALMETRICS_ON);

    static int largeur(Font police, String texte) {
        // Rounded up so the text always fits: a measured width of 40.2 gives 41 pixels.
        return (int) Math.ceil(police.getStringBounds(texte, RENDU).getWidth());
    }

    /**
     * Must be applied before drawing text whose width came from largeur, otherwise drawn and
     * measured widths can differ.
     */
    static void lisse(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    // ---- Pierre ------------------------------------------------------------

    /**
     * Grain de pierre générée : calcaire gris-brun, moucheté de plus clair et
     * de plus sombre. Tuilée, elle couvre n'importe quelle surface. Semée pour
     * être identique d'un lancement à l'autre.
     */
    private static BufferedImage pierre;

    /**
     * Lazy, cached tile; synchronized so concurrent first calls cannot build it twice. Later calls
     * return the same image, which callers must not draw on.
     */
    static synchronized BufferedImage pierre() {
        if (pierre != null) {
            return pierre;
        }
        int taille = 256;
        BufferedImage image = new BufferedImage(taille, taille, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        lisse(g2);
        g2.setColor(PIERRE);
        g2.fillRect(0, 0, taille, taille);
        // Fixed seed gives the same random sequence, hence the same texture, on every run.
        Random semence = new Random(2009);
        // 900 translucent blobs (alpha 60), each 6 to 45 pixels wide and 4 to 31 high, lighter or
        // darker by -25 to +24 per channel.
        for (int i = 0; i < 900; i++) {
            int x = semence.nextInt(taille);
            int y = semence.nextInt(taille);
            int l = 6 + semence.nextInt(40);
            int h = 4 + semence.nextInt(28);
            // With clair = -25, PIERRE (74, 66, 56) becomes (49, 41, 31).
            int clair = semence.nextInt(50) - 25;
            g2.setColor(new Color(clamp(PIERRE.getRed() + clair), clamp(PIERRE.getGreen() + clair),
                    clamp(PIERRE.getBlue() + clair), 60));
            // Les taches débordent et la tuile reste sans couture.
            for (int dx = -taille; dx <= taille; dx += taille) {
                // Each blob is drawn at nine offsets of one tile: a blob at x = 250 and 20 wide
                // spills past the right edge, and its copy at x = -6 fills the left edge, so tiles
                // join seamlessly.
                for (int dy = -taille; dy <= taille; dy += taille) {
                    g2.fillOval(x + dx, y + dy, l, h);
                }
            }
        }
        // 4000 opaque single-pixel specks around (72, 64, 54), each channel offset by the same
        // value from -30 to +29.
        for (int i = 0; i < 4000; i++) {
            int variation = semence.nextInt(60) - 30;
            g2.setColor(new Color(clamp(72 + variation), clamp(64 + variation), clamp(54 + variation)));
            g2.fillRect(semence.nextInt(taille), semence.nextInt(taille), 1, 1);
        }
        g2.dispose();
        // The assignment both caches the tile and returns it.
        return pierre = image;
    }

    private static int clamp(int valeur) {
        // Keeps channels within 0..255, since the Color constructor rejects values outside that
        // range.
        return Math.max(0, Math.min(255, valeur));
    }

    static void peindrePierre(Graphics2D g2, int largeur, int hauteur) {
        BufferedImage tuile = pierre();
        // Tiles start at the origin; the last row and column are simply clipped. A zero or
        // negative size draws nothing.
        for (int x = 0; x < largeur; x += tuile.getWidth()) {
            for (int y = 0; y < hauteur; y += tuile.getHeight()) {
                g2.drawImage(tuile, x, y, null);
            }
        }
    }

    /** Cadre biseauté : ombre dessous/droite, jour en haut/gauche, filet d'or. */
    static void cadre(Graphics2D g2, int x, int y, int largeur, int hauteur) {
        // Four layers from outside in: dark outline, light top and left edge one pixel in, darker
        // bottom and right edge two pixels in, and a dark gold rectangle three pixels in.
        g2.setStroke(new BasicStroke(1f));
        g2.setColor(BORD_SOMBRE);
        // drawRect covers width+1 pixels, hence the minus one: for a 100 by 30 frame the outline
        // spans x 0 to 99.
        g2.drawRect(x, y, largeur - 1, hauteur - 1);
        g2.setColor(BORD_CLAIR);
        g2.drawLine(x + 1, y + 1, x + largeur - 3, y + 1);
        g2.drawLine(x + 1, y + 1, x + 1, y + hauteur - 3);
        g2.setColor(new Color(0x0C0805));
        g2.drawLine(x + 2, y + hauteur - 2, x + largeur - 2, y + hauteur - 2);
        g2.drawLine(x + largeur - 2, y + 2, x + largeur - 2, y + hauteur - 2);
        g2.setColor(OR_SOMBRE);
        // The gold line runs from x+3 to x+largeur-4, leaving a three-pixel margin on each side.
        g2.drawRect(x + 3, y + 3, largeur - 7, hauteur - 7);
    }

    // ---- Texte gravé ---------------------------------------------------------

    /**
     * Ombre portée, or dégradé (clair en haut, sombre en bas), contour sombre.
     */
    static void texteGrave(Graphics2D g2, String texte, Font police, int x, int y) {
        lisse(g2);
        // The outline is placed with (x, y) as the text baseline, not the top-left corner.
        Shape forme = new TextLayout(texte, police, g2.getFontRenderContext())
                .getOutline(AffineTransform.getTranslateInstance(x, y));
        // Shadow pass: the same shape filled black at 55% opacity, shifted 2 right and 3 down,
        // then the translation is undone so the gold pass sits at (x, y).
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f));
        g2.translate(2, 3);
        g2.setColor(Color.BLACK);
        g2.fill(forme);
        g2.translate(-2, -3);
        // Restores full opacity; the caller's Graphics is still left with the gradient paint, the
        // stroke and the rendering hints set here.
        g2.setComposite(AlphaComposite.SrcOver);
        Rectangle2D cadre = forme.getBounds2D();
        // The gradient spans the glyphs' own bounds, so the full light-to-dark range shows at any
        // font size.
        g2.setPaint(new GradientPaint(0, (float) cadre.getMinY(), OR_CLAIR,
                0, (float) cadre.getMaxY(), OR_SOMBRE));
        g2.fill(forme);
        // Outline width grows with font size: 56 points gives 2 pixels, anything under 28 stays at
        // 1.
        g2.setStroke(new BasicStroke(Math.max(1f, police.getSize2D() / 28f)));
        g2.setColor(new Color(0x2A1805));
        g2.draw(forme);
    }

    // ---- Composants de fond -------------------------------------------------

    /** Panneau plein : fond d'encre et cadre biseauté. */
    static class Panneau extends JPanel {
        Panneau() {
            // Not opaque, so Swing does not clear the background; paintComponent fills it instead.
            // The empty border keeps child components clear of the four-pixel frame.
            setOpaque(false);
            setBorder(new EmptyBorder(10, 12, 10, 12));
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(FOND_PANNEAU);
            g2.fillRect(0, 0, getWidth(), getHeight());
            cadre(g2, 0, 0, getWidth(), getHeight());
            g2.dispose();
            super.paintComponent(g);
        }
    }

    /**
     * Bouton de pierre : dégradé vertical, biseau, texte à ombre portée et
     * « enfoncement » à l'appui (le texte descend d'un pixel).
     */
    static class Bouton extends JComponent {
        /**
         * survol is hover, appui is a press in progress, actif enables input, choisi marks the
         * selected button; each change triggers a repaint.
         */
        private String texte;
        private final Font police;
        private boolean survol;
        private boolean appui;
        private boolean actif = true;
        private boolean choisi;
        /**
         * Default action is a no-op, so a click before action() is called does nothing.
         */
        private Runnable action = () -> {
        };

        Bouton(String texte, Font police) {
            this.texte = texte;
            this.police = police;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setFocusable(true);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    survol = true;
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    survol = false;
                    // Leaving the button cancels the press, so a later release outside cannot fire
                    // the action.
                    appui = false;
                    repaint();
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    // A disabled button never enters the pressed state.
                    if (actif) {
                        appui = true;
                        repaint();
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    // Counts as a click only if the press started here and the release lands
                    // inside the bounds.
                    boolean clic = appui && contains(e.getPoint());
                    appui = false;
                    repaint();
                    if (clic && actif) {
                        action.run();
                    }
                }
            });
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Keyboard activation needs focus, which setFocusable(true) allows; it fires
                    // at once with no pressed visual.
                    if (actif && (e.getKeyCode() == KeyEvent.VK_ENTER
                            || e.getKeyCode() == KeyEvent.VK_SPACE)) {
                        action.run();
                    }
                }
            });
        }

        /**
         * Returns this so construction and the action can be chained.
         */
        Bouton action(Runnable action) {
            this.action = action;
            return this;
        }

        void texte(String texte) {
            this.texte = texte;
            repaint();
        }

        void actif(boolean actif) {
            this.actif = actif;
            // The cursor also signals state: a hand only while enabled.
            setCursor(Cursor.getPredefinedCursor(actif ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
            repaint();
        }

        void choisi(boolean choisi) {
            this.choisi = choisi;
            repaint();
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(police);
            // Adds 18 pixels each side and 7 above and below: text 64 wide in a font 16 high gives
            // 100 by 30.
            return new Dimension(largeur(police, texte) + 36, fm.getHeight() + 14);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            lisse(g2);
            int l = getWidth();
            int h = getHeight();
            // Selected wins over hover; the hover tint is only shown while enabled.
            Color haut = choisi ? new Color(0x6E5836)
                    : (survol && actif) ? new Color(0x726655) : new Color(0x5E5446);
            Color bas = choisi ? new Color(0x3C2E18) : new Color(0x322B22);
            // Swapping the gradient ends while pressed makes the face look sunk.
            if (appui) {
                Color temp = haut;
                haut = bas;
                bas = temp;
            }
            g2.setPaint(new GradientPaint(0, 0, haut, 0, h, bas));
            g2.fillRect(0, 0, l, h);
            cadre(g2, 0, 0, l, h);
            g2.setFont(police);
            FontMetrics fm = g2.getFontMetrics();
            int tx = (l - largeur(police, texte)) / 2;
            // Centres the line box, then moves to the baseline: with h = 30, font height 16 and
            // ascent 12, ty = 7 + 12 = 19, plus one while pressed.
            int ty = (h - fm.getHeight()) / 2 + fm.getAscent() + (appui ? 1 : 0);
            g2.setColor(Color.BLACK);
            g2.drawString(texte, tx + 1, ty + 1);
            // Disabled pale text takes priority over the hover and selected gold.
            g2.setColor(!actif ? TEXTE_PALE : (survol || choisi) ? OR_CLAIR : OR);
            g2.drawString(texte, tx, ty);
            if (isFocusOwner()) {
                // Translucent gold focus ring, drawn inside the gold frame line.
                g2.setColor(new Color(OR.getRed(), OR.getGreen(), OR.getBlue(), 0x5A));
                g2.drawRect(5, 5, l - 11, h - 11);
            }
            g2.dispose();
        }
    }

    /** Lien d'or, souligné au survol. */
    static class Lien extends JComponent {
        private final String texte;
        private boolean survol;

        Lien(String texte, Runnable action) {
            this.texte = texte;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    survol = true;
                    repaint();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    survol = false;
                    repaint();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    // Fires on any click; there is no enabled state here, unlike Bouton.
                    action.run();
                }
            });
        }

        @Override
        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(CORPS_GRAS);
            // Two extra pixels of width leave room for the one-pixel shadow offset.
            return new Dimension(largeur(CORPS_GRAS, texte) + 2, fm.getHeight() + 4);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            lisse(g2);
            g2.setFont(CORPS_GRAS);
            FontMetrics fm = g2.getFontMetrics();
            int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            g2.setColor(Color.BLACK);
            g2.drawString(texte, 1, y + 1);
            g2.setColor(survol ? OR_CLAIR : OR);
            g2.drawString(texte, 0, y);
            if (survol) {
                // Underline two pixels below the baseline, spanning the measured text width.
                g2.drawLine(0, y + 2, largeur(CORPS_GRAS, texte), y + 2);
            }
            g2.dispose();
        }
    }

    /** Case à cocher du parchemin : fond sombre biseauté, coche en or. */
    static class Case extends JComponent {
        private boolean coche;
        /**
         * Receives the new state after each toggle.
         */
        private final java.util.function.Consumer<Boolean> change;

        Case(boolean coche, java.util.function.Consumer<Boolean> change) {
            this.coche = coche;
            this.change = change;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    basculer();
                }
            });
        }

        void basculer() {
            // The repaint is queued before the callback, so the box reflects the new state even if
            // the callback is slow; a call from code also notifies the callback.
            coche = !coche;
            repaint();
            change.accept(coche);
        }

        boolean coche() {
            return coche;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(22, 22);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            lisse(g2);
            // Square side from the smaller dimension minus two, leaving room for the frame.
            int taille = Math.min(getWidth(), getHeight()) - 2;
            g2.setColor(new Color(0x16100A));
            g2.fillRect(1, 1, taille, taille);
            cadre(g2, 0, 0, taille + 2, taille + 2);
            if (coche) {
                g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2.setColor(Color.BLACK);
                // Tick points are fixed for the 22 by 22 preferred size; the black polyline one
                // pixel lower and right is the shadow under the gold one.
                g2.drawPolyline(new int[]{6, 10, 17}, new int[]{12, 17, 6}, 3);
                g2.setColor(OR);
                g2.drawPolyline(new int[]{5, 9, 16}, new int[]{11, 16, 5}, 3);
            }
            g2.dispose();
        }
    }

    /** Barre de défilement du parchemin : pouce de pierre sur rail sombre. */
    static javax.swing.JScrollPane defilement(JComponent vue) {
        javax.swing.JScrollPane pane = new javax.swing.JScrollPane(vue);
        // Pane and viewport are transparent so the stone behind the view shows through.
        pane.setOpaque(false);
        pane.getViewport().setOpaque(false);
        pane.setBorder(new EmptyBorder(0, 0, 0, 0));
        // Each wheel notch or unit scroll moves 18 pixels.
        pane.getVerticalScrollBar().setUnitIncrement(18);
        pane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollBar barre = pane.getVerticalScrollBar();
        barre.setOpaque(false);
        // Only the 14-pixel width matters; the layout stretches the bar to the pane's height.
        barre.setPreferredSize(new Dimension(14, 0));
        barre.setUI(new BasicScrollBarUI() {
            @Override
            protected void paintTrack(Graphics g, JComponent c, Rectangle r) {
                g.setColor(new Color(0x18120C));
                g.fillRect(r.x, r.y, r.width, r.height);
            }

            @Override
            protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
                // No thumb is painted when its rectangle has no area.
                if (r.isEmpty()) {
                    return;
                }
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setPaint(new GradientPaint(r.x, 0, new Color(0x6A5C48),
                        r.x + r.width, 0, new Color(0x3A3126)));
                g2.fillRect(r.x, r.y, r.width, r.height);
                cadre(g2, r.x, r.y, r.width, r.height);
                g2.dispose();
            }

            @Override
            protected JButton createDecreaseButton(int vertical) {
                // Both arrow buttons are zero-sized so the track uses the bar's full length.
                return vide();
            }

            @Override
            protected JButton createIncreaseButton(int vertical) {
                return vide();
            }

            private JButton vide() {
                JButton bouton = new JButton();
                bouton.setPreferredSize(new Dimension(0, 0));
                return bouton;
            }
        });
        return pane;
    }

    /**
     * Holds only static members, so no instance is needed.
     */
    private Theme() {
    }
}
