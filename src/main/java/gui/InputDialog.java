/*
 * Asks for a password in a small modal dialog with a password field and two buttons. The dialog
 * blocks while visible and the field is static, so the caller can read superPassField after
 * setVisible(true) returns. Enter in the field and the first button only hide the dialog, which
 * leaves the typed text in place; the cancel button hides it and writes -1 into the field.
 * setLanguage relabels the buttons and title from a language array, using the same indices as the
 * constructor.
 */
package gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class InputDialog extends JDialog {
    
    private JButton cancelPassButton;
    private JButton enterPassButton;
    private JPanel jPanel1;
    /**
     * Static, so each construction replaces it, and callers read the field of whichever dialog was
     * built last.
     */
    public static JPasswordField superPassField;

    public InputDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setTitle(ConfigurationFrame.language[58]);
    }
    
    /**
     * Expects an array with at least 59 entries, since index 58 is read.
     */
    public void setLanguage(String[] lang) {
        enterPassButton.setText(lang[5]);
        cancelPassButton.setText(lang[6]);
        setTitle(lang[58]);
    }

    private void initComponents() {
        jPanel1 = new JPanel();
        superPassField = new JPasswordField();
        enterPassButton = new GradientButton(ConfigurationFrame.language[5],null,  ConfigurationFrame.lButStartCol,ConfigurationFrame.lButEndCol);
        cancelPassButton = new GradientButton(ConfigurationFrame.language[6],null,  ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        
        // Closing from the window frame disposes the dialog without writing -1, so the field keeps
        // whatever was typed.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Toolkit modality blocks input to every other window of the application while the dialog
        // is shown, not just to the parent.
        setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        setPreferredSize(new java.awt.Dimension(270, 160));
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(242, 245, 236));
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        superPassField.setUI(new RoundPassFieldUI());
        superPassField.setText("");
        superPassField.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), 
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        superPassField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                submitAction(evt);
            }
        });
        // Fixed width of 138 pixels; -1 keeps the preferred height.
        jPanel1.add(superPassField, new org.netbeans.lib.awtextra.AbsoluteConstraints(64, 29, 138, -1));

        enterPassButton.setPreferredSize(new java.awt.Dimension(100, 23));
        enterPassButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), 
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        enterPassButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideDialog(evt);
            }
        });
        jPanel1.add(enterPassButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(15, 78, -1, -1));

        cancelPassButton.setPreferredSize(new java.awt.Dimension(100, 23));
        cancelPassButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), 
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        cancelPassButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelAction(evt);
            }
        });
        jPanel1.add(cancelPassButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(148, 78, -1, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 37, Short.MAX_VALUE))
        );

        // pack sizes the dialog to the 270 by 160 preferred size set above.
        pack();
    }

    private void hideDialog(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }
    
    /**
     * Writing -1 gives the caller a value that tells a cancel apart from a submitted entry.
     */
    private void cancelAction(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
        superPassField.setText("-1");
    }
    
    //when press enter on password field
    private void submitAction(java.awt.event.ActionEvent evt) {
        hideDialog(evt);
    }

}
