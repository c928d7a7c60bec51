/*
 * Forces one plain 11-point SansSerif font onto every Swing default key listed in pair_. Nothing
 * happens until reload is called. reload writes each pair into UIManager, so only components whose
 * UI is created or updated after the call pick up the font. Components that already exist keep
 * their old font until their UI is updated.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

class FontSupplier {
    /**
     * A single shared instance serves every key. Being a UIResource, fonts that components take
     * from it count as look-and-feel defaults, so a later updateUI may replace them instead of
     * keeping them as values set by the program.
     */
    private final static FontUIResource FONT1 = new FontUIResource("SansSerif", Font.PLAIN, 11);

    /**
     * Key and font table: covering another component type means adding its UIManager key here,
     * since reload walks the whole array in order.
     */
    private static Pair[] pair_ =
        {
            new Pair("TextPane.font",                FONT1), new Pair("ToggleButton.font",  FONT1),
            new Pair("Panel.font",                   FONT1), new Pair("PopupMenu.font",     FONT1),
            new Pair("OptionPane.font",              FONT1), new Pair("InternalFrame.titleFont", FONT1),
            new Pair("Label.font",                   FONT1), new Pair("Tree.font",          FONT1),
            new Pair("ScrollPane.font",              FONT1), new Pair("TextField.font",     FONT1),
            new Pair("Viewport.font",                FONT1), new Pair("MenuBar.font",       FONT1),
            new Pair("FormattedTextField.font",      FONT1), new Pair("DesktopIcon.font",   FONT1),
            new Pair("TableHeader.font",             FONT1), new Pair("ToolTip.font",       FONT1),
            new Pair("PasswordField.font",           FONT1), new Pair("Table.font",         FONT1),
            new Pair("TabbedPane.font",              FONT1), new Pair("ProgressBar.font",   FONT1),
            new Pair("CheckBoxMenuItem.font",        FONT1), new Pair("ColorChooser.font",  FONT1),
            new Pair("Button.font",                  FONT1), new Pair("TextArea.font",      FONT1),
            new Pair("Spinner.font",                 FONT1), new Pair("RadioButton.font",   FONT1),
            new Pair("TitledBorder.font",            FONT1), new Pair("EditorPane.font",    FONT1),
            new Pair("RadioButtonMenuItem.font",     FONT1), new Pair("ToolBar.font",       FONT1),
            new Pair("MenuItem.font",                FONT1), new Pair("CheckBox.font",      FONT1),
            new Pair("Menu.font",                    FONT1), new Pair("ComboBox.font",      FONT1),
            new Pair("List.font",                    FONT1), new Pair("CheckBoxMenuItem.acceleratorFont",    FONT1),
            new Pair("MenuItem.acceleratorFont",     FONT1), new Pair("RadioButtonMenuItem.acceleratorFont", FONT1),
            new Pair("Menu.acceleratorFont",         FONT1)
     };

    static void reload() {
        int len = pair_.length;
        Pair pair;

        for (int i = 0; i < len; i++) {
            pair = pair_[i];

            // UIManager.put overrides the look-and-feel's own value for that key; a key that
            // appears twice would simply be written twice with the same font.
            UIManager.put(pair.key, pair.font);
        }
    }

    /**
     * Holds one UIManager key and the font to store under it.
     */
    private static class Pair {
        String      key;
        FontUIResource font;

        Pair(String key, FontUIResource font) {
            this.key  = key;
            this.font = font;
        }
    }
}
