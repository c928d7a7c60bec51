/*
 * Shows a title image beside a row of five indicator lights and animates the lights while searches
 * run. The constructor registers a notifier with SearchManager. The first started callback of a
 * run launches a low-priority MoveArrow thread that moves the single focused light one step along
 * the row each second, wrapping at the end. finishedAll clears the thread's loop flag; the thread
 * then flashes all lights and leaves only the first one focused. The animation thread and the
 * panel share focusedIndex_ and label_.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchManager;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchStateNotifyer;

/**
 * This is the panel that provides the title and notice the state of the background of the app.
 */
public class TitlePanel extends JPanel {
    private static final Icon TITLE_ICON
        = JarResourceSupplier.getIcon("img/title.png");
    private static final Icon
            FOCUSED_ICON
                = JarResourceSupplier.getIcon("img/light-red.png"),
            UNFOCUSED_ICON
                = JarResourceSupplier.getIcon("img/light-green.png");

    /**
     * The current animation thread, replaced at each new run; it stays null until the first
     * started callback.
     */
    private MoveArrow move_;
    /**
     * Index of the next light to focus; it starts at 1 because label 0 already shows FOCUSED_ICON.
     */
    private int focusedIndex_ = 1;
    private JLabel[] label_ = {
        new JLabel(FOCUSED_ICON),
        new JLabel(UNFOCUSED_ICON),
        new JLabel(UNFOCUSED_ICON),
        new JLabel(UNFOCUSED_ICON),
        new JLabel(UNFOCUSED_ICON)
    };

    public TitlePanel() {
        super(new GridBagLayout());

        final GridBagConstraints gc = new GridBagConstraints();
        gc.gridwidth = 1;
        gc.gridheight = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 10, 0, 10);

        final JLabel title = new JLabel(TITLE_ICON);
        gc.gridx = 0;
        gc.gridy = 0;
        add(title, gc);

        final JPanel lightsPanel = new JPanel(new FlowLayout());
        for (int i = 0; i < label_.length; i++) {
            lightsPanel.add(label_[i]);
        }
        gc.gridx = 1;
        gc.gridy = 0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        add(lightsPanel, gc);

        // Registers for search state changes; the lights change only through these callbacks.
        SearchManager.getInstance().addNotifyer(new SearchStateNotifyerImpl());
    }

    private class SearchStateNotifyerImpl implements SearchStateNotifyer {
        /**
         * Blocks a second animation while a run is active; only finishedAll clears it.
         */
        boolean running = false;

        public void canceled(SearchInfo info) {}

        public void finished(SearchInfo info) {}

        public void finishedAll(Iterator it) {
            running = false;
            move_.loop = false;
        }

        /**
         * On the first start of a run, it joins any previous animation thread, closing flash
         * included, before it starts a new low-priority one.
         */
        public void started(SearchInfo info) {
            if (!running) {
                if (move_ != null) {
                    if (move_.isAlive()) {
                        try {
                            move_.join();
                        } catch (InterruptedException e) {}
                    }
                }
                running = true;
                move_ = new MoveArrow(TitlePanel.this);
                move_.setPriority(Thread.MIN_PRIORITY);
                move_.start();
            }
        }
    }

    private static class MoveArrow extends Thread {
        /**
         * Volatile so the running loop sees the flag cleared by finishedAll; the loop still
         * finishes its current one-second sleep first.
         */
        volatile boolean loop;
        private final TitlePanel titlePanel;

        MoveArrow(TitlePanel titlePanel) {
            this.titlePanel = titlePanel;
            loop = true;
            // Resets the shared index so each run starts stepping from light 1.
            titlePanel.focusedIndex_ = 1;
        }

        public void run() {
            final long SLEEP = 1000L;

            while (loop) {
                // Turns off the previous light, wrapping from index 0 to the last label; with five
                // labels, focus 0 turns off label 4.
                if (titlePanel.focusedIndex_ - 1 < 0) {
                    titlePanel.label_[titlePanel.label_.length - 1].setIcon(UNFOCUSED_ICON);
                } else {
                    titlePanel.label_[titlePanel.focusedIndex_ - 1].setIcon(UNFOCUSED_ICON);
                }
                titlePanel.label_[titlePanel.focusedIndex_].setIcon(FOCUSED_ICON);

                // Advances and wraps: with five labels, index 4 is followed by 0.
                if (titlePanel.focusedIndex_ == titlePanel.label_.length - 1) {
                    titlePanel.focusedIndex_ = 0;
                } else {
                    titlePanel.focusedIndex_++;
                }

                try {
                    sleep(SLEEP);
                } catch (InterruptedException e) {}
            }

            // After the loop ends, six half-second steps flash all lights focused, then unfocused,
            // three times, about three seconds in all. Only label 0 is then left focused, as in
            // the starting row.
            for (int i = 0; i < 6; i++) {
                if (i % 2 == 0) {
                    for (int j = 0; j < titlePanel.label_.length; j++) {
                        titlePanel.label_[j].setIcon(FOCUSED_ICON);
                    }
                } else {
                    for (int j = 0; j < titlePanel.label_.length; j++) {
                        titlePanel.label_[j].setIcon(UNFOCUSED_ICON);
                    }
                }

                try {
                    sleep(SLEEP / 2);
                } catch (InterruptedException e) {}
            }
            titlePanel.label_[0].setIcon(FOCUSED_ICON);
        }
    }
}
