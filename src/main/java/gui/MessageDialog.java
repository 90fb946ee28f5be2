/*
 * A reusable, non-modal message window: show puts centered HTML text and a title into a fixed
 * 480-pixel-wide layout, centers the window on the screen and makes it visible, and OK hides it
 * again. Because it is a JFrame rather than a modal dialog, show returns at once and callers are
 * not blocked while the message is up. The OK button is a public static field, so every new
 * instance replaces the reference and other code reaches the button of the newest one.
 */
package gui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Message dialogue frame
 */
public class MessageDialog extends javax.swing.JFrame {
    
    private javax.swing.JPanel jPanel12;
    public static javax.swing.JButton messOk;
    private javax.swing.JLabel messageText; 

    
    public MessageDialog() {
        initComponents();
    }
    
    public void show(String message, String title){
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        java.awt.Dimension frameSize = this.getPreferredSize();
        this.setSize(frameSize);
        // The html wrapper lets the label break the text over several lines inside its 429-pixel
        // width; any HTML in message is rendered as markup rather than shown as text.
        messageText.setText("<html><div align=\"center\">" + message + "</div></html>");
        // On a 1366x768 screen a 480x215 window lands at x = (1366-480)/2 = 443 and y =
        // (768-215)/2 = 276.
        this.setBounds((screenSize.width - frameSize.width)/2, (screenSize.height - 
                frameSize.height)/2,frameSize.width, frameSize.height);
        this.setTitle(title);
        this.setVisible(true);
    }
                            
    private void initComponents() {
    
        jPanel12 = new javax.swing.JPanel();
        // The OK label is entry 5 of ConfigurationFrame.language, the same entry LanguageFrame
        // uses for its button.
        messOk = new GradientButton(ConfigurationFrame.language[5], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        messageText = new javax.swing.JLabel();

        setIconImage(ConfigurationFrame.logo);
        setMaximumSize(new Dimension(480,230));
        // No default close operation is set, so JFrame's HIDE_ON_CLOSE applies and closing the
        // window has the same effect as OK.
        setPreferredSize(new Dimension(480,215));
        setResizable(false);

        jPanel12.setBackground(new java.awt.Color(242, 245, 236));
        jPanel12.setPreferredSize(new Dimension(480,177));
    
        messOk.setFont(new java.awt.Font("Arial", 1, 13));
        messOk.setForeground(new java.awt.Color(88,99,105));
        messOk.setPreferredSize(new java.awt.Dimension(100, 21));
        messOk.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(),
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        messOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                messOkActionPerformed(evt);
            }
        });
    
        messageText.setFont(new java.awt.Font("Arial", 1, 13)); 
        messageText.setForeground(new java.awt.Color(88,99,105));
        messageText.setHorizontalAlignment(SwingConstants.CENTER);
        messageText.setText("");

        javax.swing.GroupLayout jPanel12Layout = new javax.swing.GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        // Across the panel: 28-pixel gap + 429-pixel label + at least 23 = 480, the panel width;
        // the 100-pixel button starts at 188 and ends at 288, near the exact center start of 190.
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addGroup(jPanel12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addGap(188, 188, 188)
                        .addComponent(messOk, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addGap(28, 28, 28)
                        .addComponent(messageText, javax.swing.GroupLayout.PREFERRED_SIZE, 429, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(23, Short.MAX_VALUE))
        );
        // The label prefers 115 pixels and may grow, followed by an 18-pixel gap, the button and a
        // trailing gap of at least 47.
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING) 
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageText, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(messOk, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(47, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel12, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        // The panel is held at exactly 212 pixels high, with a gap below that can absorb any extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel12, javax.swing.GroupLayout.PREFERRED_SIZE, 212, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        pack();
    }    
    
    /**
     * Only hides the window; the text stays until the next call to show replaces it.
     */
    private void messOkActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }
}
