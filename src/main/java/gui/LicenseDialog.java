/*
 * A modal license agreement must be accepted before the application goes on: OK stays disabled
 * until the checkbox is ticked, Cancel ends the whole process, and the title-bar close button does
 * nothing. The license HTML is fetched from ParseFiles for the language picked in the dialog's own
 * combo box. Picking a language there also switches the application language through
 * LanguageFrame.confFrame and saves it to the same selected.ini file that LanguageFrame writes.
 * The widgets are static fields, so they are shared by every instance and the static
 * getLicenseText works only after a dialog has been constructed. Callers open it with showDialog,
 * which blocks until OK hides the dialog.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import utils.ParseFiles;

/**
* Frame to accept user license agreement
*/
public class LicenseDialog extends javax.swing.JDialog {
 
    /**
     * Each constructor's initComponents overwrites these static references, so they always point
     * at the widgets of the most recently built dialog.
     */
    public static JCheckBox licenseBox;
    public static JButton licenseCancel;
    public static JComboBox licenseLangBox;
    public static JButton licenseOk;
    public static JTextPane licensePane;
    private static JScrollPane licenseScrollPane;
    private javax.swing.JPanel licensePanel;

    /**
     * The icons load from paths relative to the working directory when the class is first
     * initialized; the checkbox draws checked while selected and unchecked otherwise.
     */
    public static ImageIcon unchecked = new ImageIcon("pic/uncheck.png");
    public static ImageIcon checked = new ImageIcon("pic/check.png");

    /** Creates new form LicenseDialog */
    public LicenseDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        licensePanel = new javax.swing.JPanel();
        licenseBox = new javax.swing.JCheckBox();
        // Button texts, the checkbox text and the title come from entries 53, 6, 52 and 54 of
        // ConfigurationFrame.language.
        licenseOk = new GradientButton(ConfigurationFrame.language[53], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        licenseCancel = new GradientButton(ConfigurationFrame.language[6], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        licenseScrollPane = new JScrollPane();
        licensePane = new JTextPane();
        licenseLangBox = new JComboBox();

        // The close button is ignored, so the dialog can only be left through OK, after ticking
        // the box, or through Cancel, which exits.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(ConfigurationFrame.language[54]);
        setMaximumSize(new Dimension(600, 710));
        // setModal(true) makes the dialog modal whatever was passed as modal to the constructor;
        // APPLICATION_EXCLUDE keeps other application-modal dialogs from blocking it.
        setModal(true);
        setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setPreferredSize(new Dimension(600, 695));

        licensePanel.setBackground(new java.awt.Color(242, 245, 236));
        // AbsoluteLayout places each child at fixed pixel coordinates; a width or height of -1 in
        // AbsoluteConstraints means the child's preferred size.
        licensePanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        licenseBox.setFont(new java.awt.Font("Arial", 1, 13));      
        licenseBox.setForeground(new java.awt.Color(88,99,105));
        licenseBox.setText(ConfigurationFrame.language[52]);
        licenseBox.setOpaque(false);
        licenseBox.setIcon(unchecked);
        licenseBox.setSelectedIcon(checked);
        licenseBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                licenseBoxActionPerformed(evt);
            }
        });
        licensePanel.add(licenseBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 570, -1, -1));

        licenseOk.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(),
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        licenseOk.setFont(new java.awt.Font("Arial", 1, 12));
        licenseOk.setForeground(new java.awt.Color(70,68,68));
        licenseOk.setPreferredSize(new Dimension(120, 21));
        // OK starts disabled; licenseBoxActionPerformed enables it only while the checkbox is
        // selected.
        licenseOk.setEnabled(false);
        licenseOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licenseOkActionPerformed(evt);
            }
        });
        // Both 120-pixel buttons sit on the row y = 615, at x = 130 and x = 310, below the
        // checkbox at y = 570 and the 500-high text area spanning y = 40 to 540.
        licensePanel.add(licenseOk, new org.netbeans.lib.awtextra.AbsoluteConstraints(130, 615, -1, -1));

        licenseCancel.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(),
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        licenseCancel.setFont(new java.awt.Font("Arial", 1, 12));
        licenseCancel.setForeground(new java.awt.Color(70, 68, 68));
        licenseCancel.setPreferredSize(new Dimension(120, 21));
        licenseCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licenseCancelActionPerformed(evt);
            }
        });
        licensePanel.add(licenseCancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(310, 615, -1, -1));

        licenseScrollPane.setBorder(BorderFactory.createLineBorder(new Color(88,99,105)));
        licenseScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        licensePane.setEditable(false);
        // The HTML content type makes setText parse the license string as HTML instead of showing
        // it as plain text.
        licensePane.setContentType("text/html"); // NOI18N
        licensePane.setFont(new java.awt.Font("Arial", 0, 12));
        licenseScrollPane.setViewportView(licensePane);
        // The vertical bar is drawn by MyScrollBarUI; its width is then forced to 23 while keeping
        // the height the UI reports, matching the 23-pixel arrow buttons that UI creates.
        licenseScrollPane.getVerticalScrollBar().setUI(new MyScrollBarUI());
        Dimension d = new Dimension(23, licenseScrollPane.getVerticalScrollBar().getPreferredSize().height);
        licenseScrollPane.getVerticalScrollBar().setPreferredSize(d);


        licensePanel.add(licenseScrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 570, 500));

        licenseLangBox.setFont(new java.awt.Font("Arial", Font.BOLD, 13));
        licenseLangBox.setForeground(new Color(88,99,105));
        // DefaultComboBoxModel selects the first entry of langs, so the box starts there. The
        // listener is attached after setModel, so filling the box does not trigger a language
        // change or a file write.
        licenseLangBox.setModel(new DefaultComboBoxModel(ConfigurationFrame.langs));
        licenseLangBox.setMinimumSize(new Dimension(30, 20));
        licenseLangBox.setPreferredSize(new Dimension(127, 20));
        licenseLangBox.setUI(ColorArrowUI.createUI(licenseLangBox));
        licenseLangBox.setBorder(new RoundBorder());
        licenseLangBox.setRenderer(new ComboboxRenderer(ConfigurationFrame.langpics, ConfigurationFrame.langs));
        licenseLangBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                licenseLangBoxActionPerformed(evt);
            }
        });
        licensePanel.add(licenseLangBox, new org.netbeans.lib.awtextra.AbsoluteConstraints(453, 10, -1, -1));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel is held at 590x700 because minimum and maximum are tied to its preferred size;
        // pack() still uses the 600x695 preferred size set on the dialog.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 590, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(licensePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 590, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 700, Short.MAX_VALUE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(licensePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 700, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)))
        );

        pack();
    }

    private void licenseBoxActionPerformed(ActionEvent evt) {                                      
        // The enabled state mirrors the checkbox, so unticking it disables OK again.
        if (licenseBox.isSelected())
            licenseOk.setEnabled(true);
        else
            licenseOk.setEnabled(false);
    }                                     

    private void licenseOkActionPerformed(java.awt.event.ActionEvent evt) {                                          
        // Hiding a modal dialog ends the blocking setVisible(true) call in showDialog, so the
        // caller continues only after licenseAsked has run.
        ParseFiles.licenseAsked();
        this.setVisible(false);
    }                                         

    private void licenseCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // Declining stops the whole JVM with status 0; control never returns to the caller of
        // showDialog.
        System.exit(0);
    }                                             

    private void licenseLangBoxActionPerformed(java.awt.event.ActionEvent evt) {
        // LanguageFrame.confFrame is set only by LanguageFrame's constructor, so one must have
        // been created before the user changes this box, or this line throws a
        // NullPointerException.
        LanguageFrame.confFrame.setLanguage(licenseLangBox.getSelectedItem().toString());
        // save language to file
        try (OutputStream outStream = new FileOutputStream(ParseFiles.getAppDir() + "lang\\selected.ini");
            PrintWriter out = new PrintWriter(new OutputStreamWriter(outStream, "UTF-8"))) {

            // The file is written the same way as in LanguageFrame: truncated to this one UTF-8
            // line, with an IOException on opening caught without effect.
            out.println(licenseLangBox.getSelectedItem().toString());   
        } catch (IOException e) {}
    }
        
    public void showDialog(){
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getPreferredSize();
        // Centering uses integer division of the preferred size, e.g. a 1920x1080 screen and a
        // 600x695 dialog give x = (1920-600)/2 = 660 and y = (1080-695)/2 = 192; a screen smaller
        // than the dialog gives negative coordinates.
        this.setBounds((screenSize.width - frameSize.width) / 2, (screenSize.height -
                frameSize.height) / 2, frameSize.width, frameSize.height);
        // The scroll position is reset because a reused dialog would otherwise reopen where the
        // user last scrolled.
        licenseScrollPane.getVerticalScrollBar().setValue(0);
        // get license text from file according to selected language
        licensePane.setText(getLicenseText());
        // The caret is moved after setText because the pane keeps the caret in view, so placing it
        // at 0 shows the start of the new text.
        licensePane.setCaretPosition(0);
        // setVisible(true) on this modal dialog blocks until OK hides it.
        this.setVisible(true);   
    }
    
    public static String getLicenseText() {
        // The text shown as the selected item is the key handed to ParseFiles; with an empty langs
        // list nothing is selected and this throws.
        return(ParseFiles.getLicenseText(licenseLangBox.getSelectedItem().toString()));
    }
}
