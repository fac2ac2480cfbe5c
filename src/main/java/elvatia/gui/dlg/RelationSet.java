/*
 * Lets the user choose a set of tables in a dialog with two lists. The right list, listTableDel,
 * starts with the vector DBData.getVector_user_catalog_table returns; the left list, listTableAdd,
 * holds the chosen entries, and tables the parent RelationPanel already holds are moved across on
 * opening. add and del move the selected entries between the lists and keep the receiving list
 * sorted, while the two all buttons move everything at once. ok hands the left list's contents to
 * the parent through setTable_vec; cancel and closing the window discard them.
 */
package elvatia.gui.dlg;

import elvatia.gui.RelationPanel;
import elvatia.util.db.DBData;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RelationSet extends JDialog {

	private BorderLayout borderLayoutTable;
	private JButton btnAddTableAll;
	private JButton btnDelTableAll;
	private JButton btnTableAdd;
	private JButton btnTableCancel;
	private JButton btnTableDel;
	private JButton btnTableOk;

	private DBData dbdata;

	private GridBagLayout gridBagLayoutTable;
	private GridBagLayout gridBagLayoutTableBtn;

	private JLabel lblAddTableTitle = new JLabel();
	private JLabel lblDelTableTitle;
	private JList listTableAdd;
	private JList listTableDel;

	/**
	 * Must be a RelationPanel: the constructor and ok cast it to read and store the chosen tables.
	 */
	private JFrame parent;
	private JPanel pnlTable;
	private JPanel pnlTableBtn;
	private JPanel pnlTableObj = new JPanel();

	private JScrollPane scrTableAdd ;
	private JScrollPane scrTableDel;

	/**
	 * Full table list from DBData, reused by the two all buttons to refill either list.
	 */
	private Vector vec_table;
	private Vector vec_view;

	public RelationSet(JFrame parent,DBData dbdata) {
		super(parent);
		this.parent = parent;
		// Needed so processWindowEvent receives window events and can route a close through
		// cancel.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.dbdata = dbdata;
		// Any exception here, including a parent that is not a RelationPanel, is only printed, and
		// the steps after it are skipped.
		try {
			jbInit();
			vec_table =dbdata.getVector_user_catalog_table();
			listTableDel.setListData(vec_table);
			Vector vec = ((RelationPanel)parent).getTable_vec();
			if(vec!=null){
				Object[] obj = new Object[vec.size()];
				int size = vec.size();
				// move the previously chosen tables into the target list
				for(int i=0;i<size;i++){
					obj[i] = vec.elementAt(i);
					listTableDel.setSelectedValue(vec.elementAt(i), true);
					add(listTableAdd,listTableDel);
				}

			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the entries selected in listDel into listAdd. listAdd becomes its old entries plus the
	 * selected ones, sorted by Arrays.sort, so the entries must be mutually Comparable; listDel
	 * keeps its unselected entries in their old order. Example: listDel [A, B, C] with B selected
	 * and listAdd [D] become [A, C] and [B, D].
	 */
	private void add(JList listAdd,JList listDel){
		Vector addvec = new Vector();
		Object[] obj = listDel.getSelectedValues();

		int cnt = listAdd.getModel().getSize();

		for(int i=0 ; i< cnt ; i++)
			addvec.addElement(listAdd.getModel().getElementAt(i));

		for(int i=0 ; i< obj.length ; i++)
			addvec.addElement(obj[i]);
		Object objdata[]= addvec.toArray();

		  Arrays.sort(objdata);

		Vector delvec = new Vector();
		int[] select = listDel.getSelectedIndices();

		// Selected indices are stored as strings and matched through Vector.contains, which
		// compares strings by equality, so this is a membership test on the index.
		Vector select_vec = new Vector();
		for(int i=0;i<select.length;i++)
			select_vec.addElement(Integer.toString(select[i]));

		int delcnt = listDel.getModel().getSize();
		for(int i=0 ; i< delcnt ; i++){
			if(!select_vec.contains(Integer.toString(i)))
				delvec.addElement(listDel.getModel().getElementAt(i));
		}
		// Both lists are rebuilt only after every value and index has been read, because
		// setListData replaces a list's model and clears its selection.
		listDel.setListData(delvec);
		listAdd.setListData(objdata);

	}

	/**
	 * The << button: empties the right list and shows the full table list on the left, in
	 * vec_table's order rather than re-sorted.
	 */
	void btnAddTableAll_actionPerformed(ActionEvent e) {
		listTableDel.setListData(new Vector());
		listTableAdd.setListData(vec_table);

	}

	/**
	 * The >> button: the reverse, returning every table to the right list.
	 */
	void btnDelTableAll_actionPerformed(ActionEvent e) {
		listTableAdd.setListData(new Vector());
		listTableDel.setListData(vec_table);

	}

	/**
	 * The < button moves the right list's selection to the left list.
	 */
	void btnTableAdd_actionPerformed(ActionEvent e) {
		add(listTableAdd,listTableDel);

	}

	void btnTableCancel_actionPerformed(ActionEvent e) {
		cancel();
	}

	/**
	 * The > button moves the left list's selection back to the right list.
	 */
	void btnTableDel_actionPerformed(ActionEvent e) {
		del(listTableAdd,listTableDel);

	}

	void btnTableOk_actionPerformed(ActionEvent e) {
		ok();
	}

	void cancel() {
		dispose();
	}

	/**
	 * Mirror of add: moves the entries selected in listAdd into listDel, which is sorted
	 * afterwards, while listAdd keeps its unselected entries in order.
	 */
	private void del(JList listAdd,JList listDel){
		Vector addvec = new Vector();
		Object[] obj = listAdd.getSelectedValues();

		int cnt = listDel.getModel().getSize();

		for(int i=0 ; i< cnt ; i++)
			addvec.addElement(listDel.getModel().getElementAt(i));

		for(int i=0 ; i< obj.length ; i++)
			addvec.addElement(obj[i]);
		Object objdata[]= addvec.toArray();

		  Arrays.sort(objdata);

		Vector delvec = new Vector();
		int[] select = listAdd.getSelectedIndices();

		Vector select_vec = new Vector();
		for(int i=0;i<select.length;i++)
			select_vec.addElement(Integer.toString(select[i]));
		int delcnt = listAdd.getModel().getSize();

		for(int i=0 ; i< delcnt ; i++){
			if(!select_vec.contains(Integer.toString(i)))
				delvec.addElement(listAdd.getModel().getElementAt(i));
		}
		listAdd.setListData(delvec);
		listDel.setListData(objdata);
	}

	public JScrollPane getScrTableAdd() {
		return scrTableAdd;
	}

	public JScrollPane getScrTableDel() {
		return scrTableDel;
	}

	private void jbInit() throws Exception {
		borderLayoutTable = new BorderLayout();
		pnlTable = new JPanel();
		pnlTableBtn = new JPanel();
		gridBagLayoutTableBtn = new GridBagLayout();
		btnTableOk = new JButton();
		btnTableCancel = new JButton();
		gridBagLayoutTable = new GridBagLayout();
		lblDelTableTitle = new JLabel();
		scrTableDel = new JScrollPane();
		listTableDel = new JList();
		btnDelTableAll = new JButton();
		btnTableDel = new JButton();
		btnTableAdd = new JButton();
		btnAddTableAll = new JButton();

		listTableAdd = new JList();
		scrTableAdd = new JScrollPane();

		  setSize(400, 280);
		  setTitle("\u30c6\u30fc\u30d6\u30eb\u8ffd\u52a0");
		lblAddTableTitle.setText("\u5bfe\u8c61");
		pnlTableObj.setLayout(gridBagLayoutTable);
		btnDelTableAll.setText(">>");
		btnDelTableAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDelTableAll_actionPerformed(e);
			}
		});
		pnlTable.setLayout(borderLayoutTable);
		btnAddTableAll.setText("<<");
		btnAddTableAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnAddTableAll_actionPerformed(e);
			}
		});
		btnTableCancel.setText("CANCEL");
		btnTableCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnTableCancel_actionPerformed(e);
			}
		});
		lblDelTableTitle.setText("\u9078\u629e");
		btnTableOk.setText("OK");
		btnTableOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnTableOk_actionPerformed(e);
			}
		});
		btnTableDel.setText(">");
		btnTableDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnTableDel_actionPerformed(e);
			}
		});
		pnlTableBtn.setLayout(gridBagLayoutTableBtn);
		btnTableAdd.setText("<");
		btnTableAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnTableAdd_actionPerformed(e);
			}
		});
		getContentPane().add(pnlTable, BorderLayout.CENTER);
		// OK has weightx 1.0 and an east anchor, which pushes both buttons to the right edge of
		// the bottom panel.
		pnlTableBtn.add(btnTableOk,         new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            			,GridBagConstraints.EAST, GridBagConstraints.NONE,
            			new Insets(5, 0, 5, 0), 0, 0));
		pnlTableBtn.add(btnTableCancel,      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            			,GridBagConstraints.EAST, GridBagConstraints.NONE,
            			new Insets(5, 5, 5, 5), 0, 0));
		pnlTable.add(pnlTableObj, BorderLayout.CENTER);
		pnlTable.add(pnlTableBtn,  BorderLayout.SOUTH);

		// The two scroll panes span rows 1 to 4 on either side of a column of four buttons; <<
		// anchored south in row 1 and >> anchored north in row 4 draw the group toward the middle,
		// with < and > between them.
		pnlTableObj.add(scrTableAdd,
			       				new GridBagConstraints(0, 1, 1, 4, 1.0, 1.0
			            		 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			            		new Insets(0, 0, 0, 5), 0, 0));
		pnlTableObj.add(scrTableDel,
		       				new GridBagConstraints(2, 1, 1, 4, 1.0, 1.0
		            		 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		            		new Insets(0, 5, 0, 0), 0, 0));
		pnlTableObj.add(lblAddTableTitle,
		    			   	new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
	    					,GridBagConstraints.CENTER, GridBagConstraints.NONE,
	    					new Insets(0, 0, 0, 0), 0, 0));
		pnlTableObj.add(lblDelTableTitle,
    			   	 new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
   					,GridBagConstraints.CENTER, GridBagConstraints.NONE,
   					new Insets(0, 0, 0, 0), 0, 0));
		  pnlTableObj.add(btnAddTableAll,
		 				 	new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			     	 		,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
			    			 new Insets(0, 0, 0, 0), 0, 0));
        pnlTableObj.add(btnTableAdd,
 					  new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
	     	 		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    			 new Insets(0, 0, 0, 0), 0, 0));
        pnlTableObj.add(btnDelTableAll,
  					  new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
 	     	 		,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
 	    			 new Insets(0, 0, 0, 0), 0, 0));
        pnlTableObj.add(btnTableDel,
  					  new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
 	     	 		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
 	    			 new Insets(0, 0, 0, 0), 0, 0));


		// Each list sits in its scroll pane's viewport, so it scrolls when longer than the visible
		// area.
		scrTableDel.getViewport().add(listTableDel, null);

		scrTableAdd.getViewport().add(listTableAdd, null);

	}

	/**
	 * Copies the left list's entries in displayed order into a new Vector and stores it in the
	 * parent before disposing; an empty left list stores an empty Vector.
	 */
	void ok(){
		int size = listTableAdd.getModel().getSize();
		Vector vec = new Vector();
		for(int i=0 ; i<size ; i++)
			vec.add(listTableAdd.getModel().getElementAt(i));

		((RelationPanel)parent).setTable_vec(vec);

		dispose();

	}

	/**
	 * Closing the window goes through cancel, so nothing is passed back to the parent.
	 */
	protected void processWindowEvent(WindowEvent e) {
	    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	      cancel();
	    }
	    super.processWindowEvent(e);
	  }

}
