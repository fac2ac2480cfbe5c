/*
 * Shows a license-entry dialog. The dialog checks the typed number against the registration code
 * kept in the shared StaticProperties and, on a match, stores it and saves the properties.
 * Construction runs jbInit, which lays out the grid and, when a license is already registered,
 * shows it read-only and sets flag. Both buttons end by disposing the dialog, but OK only
 * validates and saves while flag is false.
 */
package elvatia.gui;

import elvatia.util.Validate;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>Description: ライセンス格納</p>
 *
 */

public class License extends JDialog {
  private JPanel panel = new JPanel();
  private JLabel lblTitle = new JLabel();
  private JLabel lblLicense = new JLabel();
  private JTextField txtLicense = new JTextField();
  private GridBagLayout gridBagLayout = new GridBagLayout();
  private JButton btnCancel = new JButton();
  private JButton btnOk = new JButton();
  private StaticProperties prop = StaticProperties.getInstance();
  /**
   * Set only in jbInit when a license is already registered; OK then just closes without checking
   * or saving again.
   */
  private boolean flag = false;

  //Construct the dialog
  public License() {
    // No owner frame, an empty title and non-modal.
    this(null, "", false);
  }

  //Construct the dialog
  public License(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    // A failure while building the components is only printed, so the dialog can still be returned
    // partly built.
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void btnCancel_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  //ライセンス登録
  void btnOk_actionPerformed(ActionEvent e) {
	  // Runs only for a first registration; a dialog opened with an existing license skips
	  // straight to dispose.
	  if(!flag){
		  String code = prop.getRegist_code();
		  String new_code = txtLicense.getText().trim();
		  // When Validate.required rejects the trimmed text, focus goes back to the field and the
		  // dialog stays open for another try.
		  if(!Validate.required(new_code, "ライセンス番号を入力してください。", this)){
			  txtLicense.requestFocus();
			  return;
		  }
		  // Exact, case-sensitive comparison after trimming: typing " AB12 " matches a code of
		  // "AB12", but "ab12" does not.
		  if(!new_code.equals(code)){
			  JOptionPane.showConfirmDialog(this, "ライセンス番号が異なります。", "入力エラー", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			  return;
		  }
		  // The value is set before save so that the saved properties contain the new license.
		  prop.setRegist(new_code);
		  StaticProperties.save();
	  }
	  this.dispose();
  }

  private void jbInit() throws Exception {
    panel.setLayout(gridBagLayout);
    lblTitle.setText("ライセンス番号を入力してください。");
    lblLicense.setText("ライセンス番号：");
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        btnCancel_actionPerformed(e);
      }
    });
    btnOk.setText("OK");
    btnOk.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        btnOk_actionPerformed(e);
      }
    });

    getContentPane().add(panel);

    panel.add(lblTitle, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

    panel.add(lblLicense, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

    panel.add(txtLicense, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

    panel.add(btnCancel, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));

    // Only the OK cell has weight 1.0, so it takes the extra space; with the NORTHEAST anchor, OK
    // and Cancel stay together at the top right.
    panel.add(btnOk, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0
        ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));

	// A null result means nothing is registered yet; any other value locks the field and turns OK
	// into a plain close.
	String regist = prop.getRegist();
	if(regist != null){
		txtLicense.setText(regist);
		txtLicense.setEditable(false);
		flag = true;
	}
  }

}
