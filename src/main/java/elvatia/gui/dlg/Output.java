/*
 * Saves data to a file chosen through a small dialog. A constructor picks the kind of content
 * through output_flag and proposes a file name. OK validates the name and directory fields, then
 * starts a worker thread whose run builds the path and calls output. output assembles CSV text
 * from a view panel's row data, the panel's SQL text, a workbook from DBData, or the bytes of a
 * BLOB or BFILE, then replaces any existing file and writes it. out_flag carries failure from
 * output back to run, which shows a completion message only on success.
 */
package elvatia.gui.dlg;

import elvatia.gui.MainPanel;
import elvatia.gui.MainWindow;
import elvatia.gui.view.ViewPanel;
import elvatia.util.MouseCursor;
import elvatia.util.Validate;
import elvatia.util.db.DBData;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import oracle.sql.BFILE;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class Output extends JDialog implements ActionListener,Runnable {
	/**
	 * Large-object source for the BLOB and BFILE kinds; output casts it to java.sql.Blob or oracle
	 * BFILE to match output_flag.
	 */
	private Object blob_obj;

	Border border1;
	JButton btnCancel = new JButton();
	JButton btnFile = new JButton();
	JButton btnOk = new JButton();
	DBData dbdata;
	private JFrame frame;
	GridBagLayout gBLayoutDoc = new GridBagLayout();

	JLabel lblDir = new JLabel();
	JLabel lblName = new JLabel();
	JLabel lblOutput = new JLabel();

	private final String lchange = "\n";

	Object obj;

	/**
	 * Cleared by output on any failure; run resets it to true before writing and reads it
	 * afterwards to decide whether to announce completion.
	 */
	private boolean out_flag = true;
	/**
	 * Selects what output writes: "data", "datapnl", "sql", "xls", "BLOB" or "BFILE".
	 */
	String output_flag;

	Frame parent = null;
	JPanel pnlDoc = new JPanel();
	private final String sepalate = ",";
	String title="\u51fa\u529b";

	/**
	 * Static, so every Output instance shares these two fields and their text: jbInit resets
	 * txtDir to the user's home directory each time, and txtName keeps the previous dialog's name
	 * unless a constructor overwrites it.
	 */
	private static JTextField txtDir = new JTextField();
	private static JTextField txtName = new JTextField();
	private ViewPanel viewPanel;

	/**
	 * Constructor for table-backed output. Example: flag "sql" with a catalog named EMP proposes
	 * EMP.sql, while "datapnl" always proposes output.csv.
	 */
	public Output(JFrame frame, DBData dbdata, String output_flag,ViewPanel viewPanel) {
		this(frame);

		this.dbdata =dbdata;
		this.output_flag = output_flag;
		this.viewPanel = viewPanel;
		JTabbedPane tab = MainWindow.getInstance().getTab_DB();
		MainPanel mainPanel = (MainPanel)tab.getSelectedComponent();
		// without an explicit panel, use the one selected in the current tab
		if(viewPanel==null)
			this.viewPanel = (ViewPanel)mainPanel.getTab().getSelectedComponent();
		// A flag other than these four leaves the shared name field unchanged.
		if(output_flag.equals("data"))
			txtName.setText(this.viewPanel.getCatalog_name()+".csv");
		else if(output_flag.equals("datapnl"))
			txtName.setText("output.csv");
		else if(output_flag.equals("sql"))
			txtName.setText(this.viewPanel.getCatalog_name()+".sql");
		else if(output_flag.equals("xls"))
			txtName.setText(this.viewPanel.getCatalog_name()+".xls");

	}

	/**
	 * Constructor for large-object output; blob_obj must be a BFILE when output_flag is "BFILE".
	 * The BFILE's own name is proposed when it can be read; if getName throws, or for any other
	 * flag, the name is the flag plus .dat, e.g. BLOB.dat.
	 */
	public Output(JFrame frame,Object blob_obj, String output_flag) {
		this(frame);
		this.blob_obj =blob_obj;
		this.output_flag = output_flag;
		if(output_flag.equals("BFILE")){
			BFILE bfile = (BFILE)blob_obj;
			try {
				txtName.setText(bfile.getName());
			} catch (Exception e) {
				txtName.setText(output_flag+".dat");
			}
		}else
			txtName.setText(output_flag+".dat");

	}

	/**
	 * Component initialization.
	 *
	 * @param frame JFrame
	 */
	public Output(JFrame frame) {
      super(frame);
      this.frame  = frame;
      // Needed so processWindowEvent receives window events, which it uses to dispose the dialog
      // on close.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      // A failure in jbInit is only printed; the dialog is still packed and returned.
      try {
         jbInit();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
      // pack runs after jbInit, so the final size comes from the components' preferred sizes
      // rather than the setSize call in jbInit.
      pack();
	}

	/**
	 * Disposes the dialog when the event comes from the OK button; events from any other source
	 * are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOk){

			cancel();

		}
	}

	void btnCancel_actionPerformed(ActionEvent e) {
		dispose();
	}

	void btnFile_actionPerformed(ActionEvent e) {
	    Container content = getContentPane();

	    // new File("") resolves to the working directory, so the chooser opens there; only
	    // directories can be picked, and a cancelled chooser leaves txtDir unchanged.
	    File f = new File("");
	    File fdir = new File(f.getAbsolutePath());
	    JFileChooser filechooser = new JFileChooser(fdir);
	    filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

	    int ret = filechooser.showDialog(content, "\u9078\u629e");
	    if(ret != JFileChooser.APPROVE_OPTION){
	      return;
	    }

	    fdir = filechooser.getSelectedFile();

	    txtDir.setText(fdir.toString());
	  }

	/**
	 * Both fields are checked after trimming, name first; when Validate.required rejects one,
	 * focus returns to that field and nothing is written.
	 */
	void btnOk_actionPerformed(ActionEvent e) {

		String name = txtName.getText().trim();
		String dir = txtDir.getText().trim();

		if(!Validate.required(name,"\u30d5\u30a1\u30a4\u30eb\u540d\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002",this)){
			txtName.requestFocus();
			return;
		}
		if(!Validate.required(dir,"\u51fa\u529b\u5148\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002",this)){
			txtDir.requestFocus();
			return;
		}

		// The write runs on a separate thread through run, so this handler returns at once while
		// output works.
		Thread thr = new Thread(this);
		thr.start();
	}

	void cancel() {
		dispose();
	}

	/**
	 * Component initialization.
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
	    setSize(400, 200);
	    setTitle(title);
		lblName.setText("\u30d5\u30a1\u30a4\u30eb\u540d\uff1a");
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		lblOutput.setMaximumSize(new Dimension(120, 17));
		lblOutput.setMinimumSize(new Dimension(120, 17));
		lblOutput.setPreferredSize(new Dimension(120, 17));
		lblOutput.setToolTipText("");
		lblOutput.setDisplayedMnemonic('0');
		lblOutput.setHorizontalAlignment(SwingConstants.LEFT);
		lblOutput.setText("\u51fa\u529b\u5148\u8a2d\u5b9a");
		pnlDoc.setLayout(gBLayoutDoc);
		btnOk.setToolTipText("");
		btnOk.setText("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnOk_actionPerformed(e);
			}
		});
		lblDir.setText("\u51fa\u529b\u5148\uff1a");

		btnFile.setText("\u53c2\u7167");
		btnFile.addActionListener(new ActionListener() {

	      public void actionPerformed(ActionEvent e) {
	        btnFile_actionPerformed(e);
	      }
	    });
		// Grid: row 0 holds the heading across three columns, rows 1 and 2 the name and directory
		// fields with the browse button beside the directory, and row 3 the OK and Cancel buttons;
		// Cancel's weighty of 1.0 takes up spare vertical space.
		getContentPane().add(pnlDoc, BorderLayout.CENTER);
		pnlDoc.add(lblOutput,       new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
            	,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            	new Insets(15, 5, 5, 5), 0, 0));
		pnlDoc.add(lblName,       new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 15, 5, 5), 0, 0));
		pnlDoc.add(txtName,       new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 5, 5), 0, 0));
		pnlDoc.add(lblDir,       new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 15, 5, 5), 0, 0));
		pnlDoc.add(txtDir,       new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 5, 5), 0, 0));

		pnlDoc.add(btnFile,       new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
		pnlDoc.add(btnCancel,      new GridBagConstraints(2, 3, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHEAST,GridBagConstraints.NONE,
                new Insets(10, 5, 10, 10), 0, 0));
		pnlDoc.add(btnOk,       new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(10, 120, 10, 5), 20, 0));
	    // Runs on every construction, so the shared directory field starts at the user's home
	    // directory in each new dialog.
	    txtDir.setText(System.getProperty("user.home"));

		this.addFocusListener(new OkFocusListener(this));

	}


	/**
	 * Writes the content selected by output_flag to path. Any exception is printed, clears
	 * out_flag and shows an error dialog, so the caller learns of failure only through out_flag.
	 */
	public void	output(String path){

		try{

			StringBuffer output_data = new StringBuffer("");
			HSSFWorkbook wb = new HSSFWorkbook();
			byte[] b = null;
			// "data" reads the panel's getHt_Data map and "datapnl" its getHs_Data map; both need
			// a "name" list of column titles and a "value" list of all cells in row order.
			if(output_flag.equals("data") || output_flag.equals("datapnl")){
				HashMap hs_Data ;
				if(output_flag.equals("data"))
					hs_Data = viewPanel.getHt_Data();
				else
					hs_Data = viewPanel.getHs_Data();
				ArrayList arrayTitle = (ArrayList)hs_Data.get("name");
				ArrayList arrayData = (ArrayList)hs_Data.get("value");
				int columnCnt = arrayTitle.size();
				String data ;
				int cnt =0;
				// values are stored row by row; join them into CSV lines
				for(Iterator iter = arrayData.iterator() ; iter.hasNext() ;){
					 data = "";
					for(int i=0 ; i<columnCnt ; i++){
						if(i==0){
							 if(cnt==0){
								 Object od = iter.next();
								 if(od!=null)
									 data = od.toString();
								 else
									 data = "";
								 output_data = new StringBuffer(data);
							 }else{
								 Object od = iter.next();
								 if(od!=null)
									 data =  od.toString();
								 else
									 data ="";
								 output_data = output_data.append("\n" +data);
							 }
						}else{
							 Object od = iter.next();
							 if(od!=null)
								data = od.toString();
							 else
								 data ="";
							 output_data = output_data.append("," + data);
						}
						cnt++;
					}
			    }

			}else if(output_flag.equals("sql")){
				output_data = new StringBuffer(viewPanel.getSql_sentence());
			}
			else if(output_flag.equals("xls")) {

				// The Vector carries one entry, catalog type and name joined by a colon, and
				// DBData.output_definition returns the workbook to save.
				Vector	vec = new Vector();
				vec.addElement(viewPanel.getCatalog_type()+":"+viewPanel.getCatalog_name());
				wb = dbdata.output_definition(vec);
			}else if(output_flag.equals("BLOB")) {
				Blob blob = (Blob)blob_obj;
				// JDBC Blob positions start at 1, so this reads the whole object from its first
				// byte.
				int length = (int)blob.length();
				b = blob.getBytes(1, length);
			}else if(output_flag.equals("BFILE")) {
				BFILE bfile = (BFILE)blob_obj;
				// A missing BFILE clears out_flag, shows the error dialog and returns before any
				// file is touched.
				if( !bfile.fileExists()) {
					out_flag = false;
				    JOptionPane.showConfirmDialog(frame,
					        "\u30d5\u30a1\u30a4\u30eb\u306e\u51fa\u529b\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002",
					        "\u51fa\u529b\u30a8\u30e9\u30fc", -1,
					        JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// The BFILE is opened only when it is not already open, before its bytes are read
				// from position 1.
				if( !bfile.isFileOpen())
					bfile.openFile();
				int length = (int)bfile.length();
				b = bfile.getBytes(1, length);
			}
			// Any existing file is deleted first because the text and binary writers below open in
			// append mode; without this, new content would be added after the old.
			File f = new File(path);
			if(f.exists())
				f.delete();
			// Text kinds are written in SJIS encoding, and println adds a line separator after the
			// last line.
			if(output_flag.equals("sql")||output_flag.equals("data")||output_flag.equals("datapnl")){
				PrintWriter outData = new PrintWriter(new OutputStreamWriter(
		                   new FileOutputStream(path, true), "SJIS"));
		        outData.println(output_data);
		        outData.close();

			}else if(output_flag.equals("xls")) {
				//Excel
				FileOutputStream fileOut = new FileOutputStream(path);
				wb.write(fileOut);
				fileOut.close();

			}else if(output_flag.equals("BLOB") || output_flag.equals("BFILE")) {
				FileOutputStream fileOut = new FileOutputStream(path,true);
				fileOut.write(b);
				fileOut.close();
			}

		}catch (Exception e) {
			e.printStackTrace();
			out_flag = false;
		    JOptionPane.showConfirmDialog(frame,
			        "\u30d5\u30a1\u30a4\u30eb\u306e\u51fa\u529b\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002",
			        "\u51fa\u529b\u30a8\u30e9\u30fc", -1,
			        JOptionPane.INFORMATION_MESSAGE);
		}

	}


	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
		super.processWindowEvent(e);
	}

	/**
	 * Worker-thread body started from btnOk_actionPerformed. It sets the wait cursor, builds the
	 * path from directory, separator and name, calls output, restores the cursor and hides the
	 * dialog; the completion message appears only if out_flag is still true.
	 */
	public void run() {
		out_flag = true;
		MouseCursor.setWaitCursol(this);
		String name = txtName.getText().trim();
		String dir = txtDir.getText().trim();

		output(dir+File.separator+name);

		MouseCursor.setDefaultCursol(this);
		setVisible(false);
		if(out_flag){

		    JOptionPane.showConfirmDialog(frame,
			        "\u30d5\u30a1\u30a4\u30eb\u306e\u51fa\u529b\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\u3002",
			        "\u51fa\u529b\u5b8c\u4e86", -1,
			        JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
