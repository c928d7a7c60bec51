/*
 * Shows the results of searching one category in a table, with a toolbar to start and stop the
 * search, filter rows, copy a cell, open a URL in an external browser and show the output and
 * page-info dialogs. A "select_change" property event switches the panel to a new category, resets
 * every action's enabled state and rebinds the table model to it. StartAction clears the rows and
 * hands the category to the SearchManager singleton, which reports progress through
 * SearchStateNotifyerImpl; finishedAll then restores the idle button states. Filtering wraps the
 * table's current model in a filter decorator, and UnfilterAction peels one layer off again. The
 * enabled flags of the Action fields and the searching_ flag form the state shared by all these
 * inner classes.
 */
package jp.gr.java_conf.p_chin.page_scanner.gui.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.gr.java_conf.p_chin.com.gui.ButtonWithPopup;
import jp.gr.java_conf.p_chin.com.gui.FilledIconButton;
import jp.gr.java_conf.p_chin.com.gui.JPopupMenuInsideFrame;
import jp.gr.java_conf.p_chin.com.gui.table.EnhancedTableModel;
import jp.gr.java_conf.p_chin.com.gui.table.FilterTableModel;
import jp.gr.java_conf.p_chin.com.gui.table.WeldedFilterTableModel;
import jp.gr.java_conf.p_chin.com.util.JarResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.LogSummary;
import jp.gr.java_conf.p_chin.com.util.ResourceSupplier;
import jp.gr.java_conf.p_chin.com.util.WildCard;
import jp.gr.java_conf.p_chin.page_scanner.AppSettingsHelper;
import jp.gr.java_conf.p_chin.page_scanner.category.Category;
import jp.gr.java_conf.p_chin.page_scanner.category.ExtractInfo;
import jp.gr.java_conf.p_chin.page_scanner.category.SearchInfo;
import jp.gr.java_conf.p_chin.page_scanner.gui.MainFrame;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchManager;
import jp.gr.java_conf.p_chin.page_scanner.search.SearchStateNotifyer;

public class SearchResultsPanel extends JPanel implements PropertyChangeListener {
	/**
	 * The category whose results are shown; propertyChange replaces null with an empty Category,
	 * so after a change event it is never null.
	 */
	private Category category_;
	private SearchResultsTable table_;
	private StatusPanel status_;
	/**
	 * True between StartAction and finishedAll; while set, a row selection does not enable
	 * filter_.
	 */
	private boolean searching_;
	/**
	 * Context menu holding the text filter field plus the shared copy and browse actions; the same
	 * Action objects drive both the toolbar and the menu, so one setEnabled call updates both.
	 */
	private JPopupMenu popup_;
	private Action start_;
	private Action stop_;
	private Action filter_;
	private Action sFilter_;
	private Action WUFilter_;
	private Action WPEFilter_;
	private Action unfilter_;
	private Action copy_;
	private Action browse_;
	private Action pageInfo_;
	private Action output_;
	/**
	 * Kept as a field so showPopup can match its text field's enabled state to filter_ before each
	 * display.
	 */
	private TextFilterMenu textFilter_;
	
	public SearchResultsPanel(){
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(ResourceSupplier.get("title.border.search_result")));
		
		// Toolbar
		JToolBar tool = new JToolBar();
		tool.setFloatable(false);
		tool.setRollover(true);
		tool.setLayout(new BoxLayout(tool, BoxLayout.X_AXIS));
		tool.add(new FilledIconButton(start_ = new StartAction(this)));
		tool.add(new FilledIconButton(stop_ = new StopAction(this)));
		tool.addSeparator();
		tool.add(new FilledIconButton(filter_ = new FilterAction(this)));
		FilledIconButton specialFilter = new FilledIconButton(sFilter_= new SpecialFilterAction(this));
		tool.add(specialFilter);
		tool.add(new FilledIconButton(unfilter_ = new UnfilterAction(this)));
		tool.addSeparator();
		tool.add(new FilledIconButton(copy_ = new CopyAction(this)));
		tool.add(new FilledIconButton(browse_ = new BrowseAction(this)));
		tool.add(new FilledIconButton(pageInfo_ = new PageInfoAction(this)));
		tool.add(new FilledIconButton(output_ = new OutputAction(this)));
		add(tool, BorderLayout.NORTH);
		
		// Popup Menu
		popup_ = new JPopupMenuInsideFrame();
		popup_.add(textFilter_ = new TextFilterMenu(this));
		popup_.add(copy_);
		popup_.add(browse_);
		JPopupMenu popupS = new JPopupMenu();
		popupS.add(WUFilter_ = new Word_URLFilterAction(this));
		popupS.add(WPEFilter_ = new Word_Page_ExtractFilterAction(this));
		// The ButtonWithPopup instance is not stored; building it attaches the welded-filter popup
		// to the special filter button.
		@SuppressWarnings("unused")
		ButtonWithPopup popupButton = new ButtonWithPopup(specialFilter, popupS, false);
		
		// Search Results Table
	    table_ = new SearchResultsTable(new SearchResultsTableModel());
	    // All three mouse callbacks are routed to showPopup because platforms differ on whether
	    // press or release is the popup trigger; showPopup ignores the non-trigger events.
	    table_.addMouseListener(new MouseAdapter() {
	      public void mousePressed(MouseEvent e) { showPopup(e); }
	      public void mouseClicked(MouseEvent e) { showPopup(e); }
	      public void mouseReleased(MouseEvent e) { showPopup(e); }
	      
	    });
	    table_.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// Waits for the final event of a drag so the actions are updated once per
				// selection.
				if(e.getValueIsAdjusting()) return;
				browse_.setEnabled(table_.getSelectedRow() != -1);
				copy_.setEnabled(table_.getSelectedRow() != -1);
				filter_.setEnabled(browse_.isEnabled() && !searching_);
			}
	    });
		add(new JScrollPane(table_), BorderLayout.CENTER);
		
		// Status
		add(status_ = new StatusPanel(this), BorderLayout.SOUTH);
		
		// Registers the callbacks that drive the progress bar and restore the buttons when a
		// search ends.
		SearchManager.getInstance().addNotifyer(new SearchStateNotifyerImpl());
		
		// CopyAction obtains this handler through getTransferHandler and runs it on the table.
		setTransferHandler(new CopyTransferHandler(this));
	}
	/**
	 * Reacts only to "select_change"; the new value is the category to show, the old value is the
	 * one whose column properties are saved. A simple category can start only if its first search
	 * info has a start URL; a composite category only needs to be non-null.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(!evt.getPropertyName().equals("select_change")) return;
		category_ = (Category)evt.getNewValue();
		boolean enable = category_ != null;
		if(enable && category_.isSimple()) enable = category_.getSearchInfo(0).getStartURL() != null;
		start_.setEnabled(enable);
		pageInfo_.setEnabled(enable);
		stop_.setEnabled(false);
		filter_.setEnabled(false);
		unfilter_.setEnabled(false);
		copy_.setEnabled(false);
		browse_.setEnabled(false);
		Category oldCategory = (Category)evt.getOldValue();
		// Column widths and order are saved for the outgoing category before the columns are
		// rebuilt for the new one.
		if(oldCategory != null) table_.flushOutColumnProps(oldCategory);
		table_.restoreSortHeaderTable();
		// Unwraps the decorator the table reports as its model to reach the underlying
		// SearchResultsTableModel, dropping any filter decoration.
		SearchResultsTableModel model
			= (SearchResultsTableModel)((EnhancedTableModel)table_.getModel()).getDecoratedModel();
		table_.setModel(model);
		table_.createColumnsFromModel(category_);
		// Columns are built from the real (possibly null) category first; only then is an empty
		// Category substituted so the model never holds null.
		if(category_ == null) category_ = new Category();
		model.setCategory(category_);
		model.fireTableDataChanged();
		// Output and special filtering need at least one row, so both follow the row count of the
		// new model.
		output_.setEnabled(table_.getRowCount()!=0);
		sFilter_.setEnabled(output_.isEnabled());
	}
	
	/**
	 * Selects the cell under the pointer before showing the menu, so the filter, copy and browse
	 * entries act on the clicked cell; a second trigger while the menu is open is ignored.
	 */
	final void showPopup(MouseEvent e){
		if(!e.isPopupTrigger()) return;
		if(popup_.isVisible()) return;
		Point point = new Point(e.getX(), e.getY());
		int col = table_.columnAtPoint(point);
		table_.setColumnSelectionInterval(col, col);
		int row = table_.rowAtPoint(point);
		table_.setRowSelectionInterval(row, row);
		textFilter_.setEnabled(filter_.isEnabled());
		popup_.show(table_,e.getX(),e.getY());
	}
	
	// ---------------------------------------------------- private methods

	private void listDisable(){
		firePropertyChange("select_change", null, null);
	}
	
	// ---------------------------------------------------- inner class

	private class SearchStateNotifyerImpl
	implements SearchStateNotifyer{
		/**
		 * finishedAll casts this logger to LogSummary, so the logger registered under this name
		 * must be one.
		 */
		private Logger logger = Logger.getLogger("page_scanner");
		public void started(SearchInfo info) {
			logger.info(new StringBuffer()
							.append(info.getPageName())
							.append(" ").append(ResourceSupplier.get("msg.info.catego_start"))
							.toString());
		}
		public void finished(SearchInfo info) {
			logger.info(new StringBuffer()
							.append(info.getPageName())
							.append(" ").append(ResourceSupplier.get("msg.info.catego_end"))
							.toString());
			// Each finished search info advances the bar by one step.
			status_.increaseValue();
		}
		public void canceled(SearchInfo info) {}
		/**
		 * Appends the localized warning level and count to the end message, e.g. the end text
		 * followed by " WARNING(3)" when three warnings were logged, then resets the counter so
		 * the next search starts from zero.
		 */
		public void finishedAll(Iterator itr) {
			int warnings = ((LogSummary)logger).count(Level.WARNING);
			String message = ResourceSupplier.get("msg.info.end");
			if(warnings != 0) message = new StringBuffer().append(message).append(" ")
										.append(Level.WARNING.getLocalizedName())
										.append("(").append(warnings).append(")")
										.toString();
			logger.info(message);
			((LogSummary)logger).reset();
			// Announces the current category again with a null old value, then returns every
			// action to its idle state.
			firePropertyChange("select_change", null, category_);
			searching_ = false;
			start_.setEnabled(true);
			stop_.setEnabled(false);
			pageInfo_.setEnabled(true);
			output_.setEnabled(table_.getRowCount()!=0);
			sFilter_.setEnabled(output_.isEnabled());
			table_.clearSelection();
			status_.finish();
		}
	}

	/**
	 * A panel that acts as a popup menu entry: a filter button and a text field whose Enter runs
	 * filter_ with the field as source, which FilterAction treats as a wildcard pattern.
	 */
	static class TextFilterMenu extends JPanel implements MenuElement{
		/**
		 * Set by the field's action listener when Enter ran the filter; the menu key handler uses
		 * it to close the popup only after a filter was applied.
		 */
		boolean determined;
		private JTextField text;
		private final SearchResultsPanel panel;

		private TextFilterMenu(final SearchResultsPanel parent){
			super(new FlowLayout());
			this.panel = parent;
			// Mouse events are also passed to MenuSelectionManager so the popup reacts to clicks
			// on the button as it does for normal menu items.
			add(new FilledIconButton(panel.filter_){
				protected void processMouseEvent(MouseEvent e) {
					super.processMouseEvent(e);
					MenuSelectionManager.defaultManager().processMouseEvent(e);
				}
			});
			// Key events go on to MenuSelectionManager after the field handles them, which lets
			// the Enter that fired the filter also reach this element's menu key handling.
			add(text = new JTextField(15){
				protected void processKeyEvent(KeyEvent e) {
					super.processKeyEvent(e);
					MenuSelectionManager.defaultManager().processKeyEvent(e);
				}
			});
			// Listener order matters: filter_ runs first, then determined is set.
			text.addActionListener(panel.filter_);
			text.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) { determined = true; }
			});
		}
		/**
		 * Only the text field follows this flag; the button keeps the enabled state of filter_
		 * itself.
		 */
		public void setEnabled(boolean isEnabled){
			text.setEnabled(isEnabled);
		}
		public Component getComponent() { return this; }
		public MenuElement[] getSubElements() { return new MenuElement[0]; }
		public void menuSelectionChanged(boolean isIncluded) {}
		public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager manager) {
			// Closes the popup and clears the pattern only on Enter after a filter ran, so other
			// keys keep the menu open for typing.
			if(!determined || e.getKeyCode() != KeyEvent.VK_ENTER) return;
			manager.setSelectedPath(null);
			text.setText("");
			determined = false;
		}
		public void processMouseEvent(MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {
			// Any completed click inside the entry closes the whole menu.
			if(e.getID() != MouseEvent.MOUSE_CLICKED) return;
			manager.setSelectedPath(null);
		}
	}

	/**
	 * Progress display for a running search: the bar moves in fixed steps per finished search
	 * info, and a Smooth thread creeps it forward between steps.
	 */
	private static class StatusPanel extends JPanel{
		JProgressBar bar;
		JLabel explain;
		int min;
		int max;
		int value;
		int step;
		Smooth smooth;
		private final SearchResultsPanel panel;
		
		StatusPanel(SearchResultsPanel parent){
			panel = parent;
			min = 0;
			max = 100;
			value = 0;
			step = 0;
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			int height = 12;
			bar = new JProgressBar(min, max);
			bar.setPreferredSize(new Dimension(180, height + 4));
			bar.setMaximumSize(new Dimension(180, height + 4));
			add(bar);
			add(Box.createHorizontalStrut(10));
			explain = new JLabel("");
			explain.setPreferredSize(new Dimension(300,height));
			add(explain);
		}

		void start(){
			value = 0;
			// Integer division over the fixed 0..100 range, so the category must have at least one
			// search info; e.g. 3 infos give a step of 33, and finish sets the bar to 100 to cover
			// the remainder.
			step = (max - min) / panel.category_.searchInfoSize();
			// Creates the first Smooth thread; increaseValue dereferences smooth, so start must
			// run before any finished callback.
			smooth();
			explain.setText(ResourceSupplier.get("text.search_mid"));
		}
		void increaseValue(){
			// Stops the running Smooth thread before jumping, so it cannot move the bar after the
			// new value is set.
			smooth.smoothing = false;
			value += step;
			bar.setValue(value);
			smooth();
		}
		void smooth(){
			smooth = new Smooth(this);
			smooth.setPriority(Thread.MIN_PRIORITY);
			smooth.start();
		}
		void finish(){
			// Blocks the calling thread for half a second so the full bar is visible before it is
			// reset to min.
			if(smooth.smoothing) smooth.smoothing = false;
			bar.setValue(max);
			try{ Thread.sleep(500); }catch(InterruptedException e){}
			bar.setValue(min);
			explain.setText("");
		}
		
		/**
		 * Advances the bar by the square root of a gain that grows by 30 every 500 ms, slowing as
		 * it nears 95 % of the next step. With value 0 and step 25 the limit is 23.75; the loop
		 * ends once sqrt(gain) passes it at gain 570, after about 20 rounds (ten seconds) with the
		 * bar at 23.
		 */
		private static class Smooth extends Thread{
			volatile boolean smoothing;
			private final StatusPanel statusPanel;
			private Smooth(StatusPanel parent){
				statusPanel = parent;
				smoothing = true;
			}
			public void run(){
				double milliSec = 0.0;
				double gain = 0.0;
				while(milliSec <= (statusPanel.value + statusPanel.step) * 0.95){
					milliSec = statusPanel.value + Math.sqrt(gain);
					try{ Thread.sleep(500); }catch(InterruptedException e){}
					// Checked after each sleep so a cleared flag stops the thread without one more
					// bar update.
					if(!smoothing) break;
					statusPanel.bar.setValue((int)milliSec);
					gain += 30;
				}
			}
		}
	}

	private static class OutputAction extends AbstractAction{
		private final SearchResultsPanel panel;
		OutputAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.result_output")
				, JarResourceSupplier.getIcon("img/browser-floppy-disk.png"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			// Opens the output dialog for the current category; enabled only when the table has
			// rows.
			OutputDialog.getInstance(panel.category_).setVisible(true);
		}
	}

	private static class PageInfoAction extends AbstractAction{
		private final SearchResultsPanel panel;
		PageInfoAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.page_info")
				, JarResourceSupplier.getIcon("img/page-info.png"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			PageInfoDialog.getInstance(panel.category_).setVisible(true);
		}
	}

	private static class BrowseAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		BrowseAction(final SearchResultsPanel parent){
			super(ResourceSupplier.get("tip.browser")
						, JarResourceSupplier.getIcon("img/browser.png"));
			panel = parent;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			String cmd = AppSettingsHelper.getSettings().getBrowserCmd();
			// A null or empty browser command stops here with an information dialog and starts no
			// process.
			if(cmd == null || "".equals(cmd)){
				JOptionPane.showMessageDialog(
					MainFrame.getInstance()
						, ResourceSupplier.get("msg.err.nothing.browser_path")
						, ResourceSupplier.get("title.dialog.info")
					, JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Reads the URL column of the selected row from the table's current model, which is
			// also the model the selected row indexes into.
			String url
				= (String)panel.table_.getModel().getValueAt(
					panel.table_.getSelectedRow()
					, ExtractInfo.URL);
			try{
				// the URL is passed as a single argument so it cannot add further arguments
				StringTokenizer tokens = new StringTokenizer(cmd);
				// The command is split on whitespace and the URL is appended as the last element,
				// e.g. a command "viewer -new" with URL u runs the array {"viewer", "-new", u}.
				String[] command = new String[tokens.countTokens() + 1];
				for(int i = 0; tokens.hasMoreTokens(); i++) command[i] = tokens.nextToken();
				command[command.length - 1] = String.valueOf(url);
				Runtime.getRuntime().exec(command);
			}
			catch(IOException ex){
				JOptionPane.showMessageDialog(
						MainFrame.getInstance()
						, ResourceSupplier.get("msg.err.invalid.browser_path", ex)
						, ResourceSupplier.get("title.dialog.error")
						, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private static class CopyTransferHandler extends TransferHandler{
		private final SearchResultsPanel panel;
		private CopyTransferHandler(SearchResultsPanel p){ panel = p; }
		public void exportToClipboard(JComponent comp, Clipboard clip, int action){
			SearchResultsTable table = (SearchResultsTable)comp;
			int row = table.getSelectedRow();
			int col = table.getSelectedColumn();
			// Nothing is copied unless both a row and a column are selected; the view column is
			// mapped to the model column because the user may have reordered columns.
			if(row == -1 || col == -1) return;
			col = table.convertColumnIndexToModel(col);
			Object obj = table.getModel().getValueAt(row, col);
			// A null cell leaves the clipboard unchanged.
			if(obj == null) return;
			String str = obj.toString();
			StringSelection ss = new StringSelection(str);
			clip.setContents(ss, null);
		}
	}
	private static class CopyAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		CopyAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.copy_cell"), JarResourceSupplier.getIcon("img/runners.png"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			TransferHandler th = panel.getTransferHandler();
			Clipboard clip = panel.getToolkit().getSystemClipboard();
			// Without a system clipboard the copy is skipped.
			if(clip == null) return;
			th.exportToClipboard(panel.table_, clip, TransferHandler.COPY);
		}
	}
	
	private static class UnfilterAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		UnfilterAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.unfilter")
				, JarResourceSupplier.getIcon("img/unfilter.png"));
			panel = p;
			setEnabled(false);
		}
		/**
		 * Peels one decorator layer off the table's current model and re-enables both welded
		 * filters, since a restored model can be filtered again.
		 */
		public void actionPerformed(ActionEvent e) {
			EnhancedTableModel model = (EnhancedTableModel)panel.table_.getModel();
			model = (EnhancedTableModel)model.getDecoratedModel();
			panel.table_.setModel(model);
			panel.table_.restoreSortHeaderTable();
			panel.filter_.setEnabled(false);
			panel.sFilter_.setEnabled(true);
			panel.WUFilter_.setEnabled(true);
			panel.WPEFilter_.setEnabled(true);
			panel.unfilter_.setEnabled(false);
			panel.table_.clearSelection();
		}
	}
	
	private static class Word_Page_ExtractFilterAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		Word_Page_ExtractFilterAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("item.word-page-extract_welded"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			// Disables itself so the same welded filter is not applied twice until unfilter
			// restores the model.
			panel.WPEFilter_.setEnabled(false);
			panel.unfilter_.setEnabled(true);
			WeldedFilterTableModel filter
					= new WeldedFilterTableModel((EnhancedTableModel)panel.table_.getModel());
			panel.table_.setModel(filter);
			// Groups rows on the word, page name and extract columns together.
			filter.filter( new int[]{
					ExtractInfo.WORD
					, ExtractInfo.PAGE_NAME
					, ExtractInfo.EXTRACT
					}
					);
		}
	}
	
	private static class Word_URLFilterAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		Word_URLFilterAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("item.word-url_welded"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			// Disables itself until unfilter, as the word-page-extract filter does.
			panel.WUFilter_.setEnabled(false);
			panel.unfilter_.setEnabled(true);
			WeldedFilterTableModel filter
					= new WeldedFilterTableModel((EnhancedTableModel)panel.table_.getModel());
			panel.table_.setModel(filter);
			filter.filter( new int[]{
					ExtractInfo.WORD
					, ExtractInfo.URL
					}
					);
		}
	}
	
	/**
	 * Toolbar button that only opens the welded-filter popup; actionPerformed does nothing.
	 */
	private static class SpecialFilterAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		SpecialFilterAction(SearchResultsPanel p){
			super(ResourceSupplier.get("tip.special_filter")
				, JarResourceSupplier.getIcon("img/special-filter.png"));
			panel = p;
			setEnabled(false);
		}
		public void setEnabled(boolean enabled){
			super.setEnabled(enabled);
			// The cascade runs only on enable: the constructor calls this with false before
			// WUFilter_ and WPEFilter_ exist, and disabling leaves the popup items as they are.
			if(enabled){
				panel.WUFilter_.setEnabled(enabled);
				panel.WPEFilter_.setEnabled(enabled);
			}
		}
		public void actionPerformed(ActionEvent e) {}
	}
	
	private static class FilterAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		FilterAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.filter")
				, JarResourceSupplier.getIcon("img/filter.png"));
			panel = p;
			setEnabled(false);
		}
		/**
		 * With a JTextField source the column is filtered by the typed wildcard pattern; otherwise
		 * it keeps rows matching the selected cell's value. The view column is converted after the
		 * model swap, which does not affect the column mapping.
		 */
		public void actionPerformed(ActionEvent e) {
			int row = panel.table_.getSelectedRow();
			int col = panel.table_.getSelectedColumn();
			if(row == -1 || col == -1) return;
			panel.unfilter_.setEnabled(true);
			FilterTableModel filter
					= new FilterTableModel((EnhancedTableModel)panel.table_.getModel());
			panel.table_.setModel(filter);
			col = panel.table_.convertColumnIndexToModel(col);
			Object src = e.getSource();
			if(src instanceof JTextField)
				filter.filter(col, new WildCard(((JTextField)src).getText()));
			else filter.filter(row, col);
		}
	}
	
	private static class StopAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		StopAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.search_stop")
				, JarResourceSupplier.getIcon("img/stopped.png"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			// Disables itself at once so cancel is requested only once; finishedAll restores the
			// other buttons.
			setEnabled(false);
			panel.status_.explain.setText(ResourceSupplier.get("text.search_mid_stop"));
			SearchManager.getInstance().cancel();
		}
	}
	
	private static class StartAction
	extends AbstractAction{
		private final SearchResultsPanel panel;
		StartAction(final SearchResultsPanel p){
			super(ResourceSupplier.get("tip.search_start")
				, JarResourceSupplier.getIcon("img/search.png"));
			panel = p;
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			Logger.getLogger("page_scanner")
				.info(ResourceSupplier.get("msg.info.start"));
			// Notifies the panel's listeners with a null category before the buttons are locked
			// for the search.
			panel.listDisable();
			panel.searching_ = true;
			panel.start_.setEnabled(false);
			panel.stop_.setEnabled(true);
			panel.filter_.setEnabled(false);
			panel.unfilter_.setEnabled(false);
			panel.copy_.setEnabled(false);
			panel.browse_.setEnabled(false);
			panel.pageInfo_.setEnabled(false);
			panel.output_.setEnabled(false);
			panel.sFilter_.setEnabled(false);
			panel.table_.restoreSortHeaderTable();
			// Unwraps to the base model, binds it to the category and empties it before the search
			// refills it.
			EnhancedTableModel model = (EnhancedTableModel)panel.table_.getModel();
			model = (EnhancedTableModel)model.getDecoratedModel();
			((SearchResultsTableModel)model).setCategory(panel.category_);
			model.removeAll();
			panel.table_.setModel(model);
			// Must run before SearchManager.start, since the first finished callback calls
			// increaseValue, which needs the Smooth thread this creates.
			panel.status_.start();
			SearchManager.getInstance().reflesh();
			SearchManager.getInstance().start(panel.category_);
		}
	}
	
}
