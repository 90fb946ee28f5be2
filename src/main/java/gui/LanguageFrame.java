/*
 * A small fixed-size window lets the user pick the interface language from the list held by the
 * ConfigurationFrame given to the constructor. That frame is kept in a static field, so other
 * windows such as LicenseDialog reach the same frame through it. The window title and button label
 * are read from ConfigurationFrame's language table, so that table must be loaded before
 * construction. Pressing OK passes the chosen name to setLanguage, writes it as one UTF-8 line to
 * lang\selected.ini under ParseFiles.getAppDir(), and hides the window so the same instance can be
 * shown again.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.UIManager;

import utils.ParseFiles;

/**
 * Frame to select language of application
 */
public class LanguageFrame extends javax.swing.JFrame {
    
    // to access images and languages
    public static ConfigurationFrame confFrame;
    // selected language
    public static String selectedLang = null;

    
    public LanguageFrame(ConfigurationFrame frame) {
        confFrame = frame;
        // This UIManager default is global, so from now on a focused button in any window of the
        // application becomes the default button and Enter activates it, not only in this frame.
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
        initComponents();
        
        // HIDE_ON_CLOSE keeps the frame and its current selection alive, so it can be reshown;
        // closing this way changes and saves nothing, unlike OK.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
    }
                         
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        languageBox = new javax.swing.JComboBox();
        // The label here and the title below are entries 5 and 12 of the language table, so that
        // table needs at least 13 entries.
        okButton = new GradientButton(confFrame.language[5], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);

        setTitle(confFrame.language[12]);
        setIconImage(ConfigurationFrame.logo);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                onComponentShown(evt);
            }
        });
        setMaximumSize(new Dimension(250,165));
        setPreferredSize(new Dimension(250,150));
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(242, 245, 236));
        jPanel1.setForeground(new java.awt.Color(242, 245, 236));
        jPanel1.setPreferredSize(new Dimension(250,145));
    
        languageBox.setFont(new Font("Arial", Font.BOLD, 13));
        languageBox.setForeground(new Color(88,99,105));
        languageBox.setBackground(Color.WHITE);
        // The items shown, and later saved, are the entries of confFrame.langs; the renderer is
        // given langpics together with the same langs array.
        languageBox.setModel(new DefaultComboBoxModel(confFrame.langs));
        languageBox.setMinimumSize(new Dimension(30, 20));
        languageBox.setPreferredSize(new Dimension(127, 20));
        languageBox.setUI(ColorArrowUI.createUI(languageBox));
        languageBox.setBorder(new RoundBorder());
        languageBox.setRenderer(new ComboboxRenderer(confFrame.langpics, confFrame.langs));

        okButton.setFont(new Font("Arial", Font.BOLD, 13));
        okButton.setForeground(new Color(88,99,105));
        okButton.setPreferredSize(new Dimension(80, 21));
        okButton.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(),
                    BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The combo box sits between two growing container gaps, which centers it, while the
        // button gets a fixed 82-pixel left gap and at least 88 after it: 82 + 80 (its preferred
        // width) + 88 = 250, the panel width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(languageBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(82, 82, 82)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(88, Short.MAX_VALUE))
        );
        // Top to bottom: 27-pixel gap, combo box (20 high), 30-pixel gap, button (21 high), then a
        // trailing gap of at least 87.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addComponent(languageBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(30, 30, 30)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(87, Short.MAX_VALUE))
        );

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(0, 0, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 0, Short.MAX_VALUE)
                )
		);
            
        // Minimum and maximum are both tied to the preferred value, so the panel is held at
        // exactly 185 pixels high, followed by a gap that prefers 22 and may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                    .addGap(0, 22, Short.MAX_VALUE)
                )
        );
        // pack() sizes the window from getPreferredSize(), which returns the 250x150 set above
        // rather than the size the layouts compute.
        pack();
    }                        
    
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
        // The language is switched in memory before the file is written, so it applies to this
        // session even if saving fails; with an empty langs list there is no selected item and
        // this call throws a NullPointerException.
        confFrame.setLanguage(languageBox.getSelectedItem().toString());
        // save language to file
        try (OutputStream outStream = new FileOutputStream(ParseFiles.getAppDir() + "lang\\selected.ini");
            PrintWriter out = new PrintWriter(new OutputStreamWriter(outStream, "UTF-8"))) {

            // FileOutputStream truncates the file, so it only ever holds the latest choice;
            // closing the PrintWriter first flushes this line before the stream closes, and an
            // IOException from opening the file is caught without effect, so the frame still
            // hides.
            out.println(languageBox.getSelectedItem().toString());      
        } catch (IOException e) {}
        // The window is only hidden, so the next time it is shown the box still shows the last
        // choice.
        this.setVisible(false);
    }

    private void onComponentShown(java.awt.event.ComponentEvent evt) {
      
    }
    private javax.swing.JComboBox languageBox;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel jPanel1;           
}
