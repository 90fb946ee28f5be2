/*
 * Shows a yes/no confirmation with an icon and a centred message, and reports the answer.
 * showDialog sizes the dialog, centres it on the screen, clears the result and shows it; OK or
 * Cancel stores the answer and hides the dialog. Hiding rather than disposing returns control to
 * the waiting showDialog call and lets the same instance be shown again. The button labels come
 * from the static ConfigurationFrame.language, which must be filled before construction.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConfDialog extends JDialog {

    /**
     * Written by onOk and onCancel and read by showDialog once setVisible returns.
     */
    boolean result = false;

    void setResult(boolean result) {
        this.result = result;
    }

    public ConfDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * Blocks until OK or Cancel hides the dialog only when it was built modal; otherwise it
     * returns false at once. Closing the window gives false.
     */
    public boolean showDialog(String text, String caption) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension d = getPreferredSize();
        setSize(d);
        // The text goes into the HTML without escaping, so any markup in it is rendered. Wrapping
        // it in a div lets long messages wrap and centre inside the 345-pixel label.
        messageLabel.setText("<html><div align=\"center\">" + text + "</div></html>");

        // Integer division centres the dialog. For example, a 1920x1080 screen and a 480x211
        // dialog give x = 720 and y = 434.
        setBounds((screenSize.width - d.width) / 2, (screenSize.height - d.height) / 2, d.width, d.height);

        setTitle(caption);
        // Resetting before showing keeps an OK from an earlier call from leaking into this answer.
        setResult(false);
        setVisible(true);

        return result;
    }

    private void initComponents() {

        jPanel10 = new JPanel();
        confIcon = new JLabel();
        messageLabel = new JLabel();
        confOk = new GradientButton(ConfigurationFrame.language[7], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        confCancel = new GradientButton(ConfigurationFrame.language[8], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setPreferredSize(new java.awt.Dimension(480, 211));
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel10.setBackground(new java.awt.Color(242, 245, 236));
        jPanel10.setPreferredSize(new java.awt.Dimension(480, 177));
        jPanel10.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        confIcon.setText("");
        confIcon.setPreferredSize(new java.awt.Dimension(49, 88));
        // The path is relative to the working directory.
        confIcon.setIcon(new ImageIcon("pic/conf.png")); // NOI18N
        jPanel10.add(confIcon, new org.netbeans.lib.awtextra.AbsoluteConstraints(26, 34, -1, -1));

        messageLabel.setFont(new java.awt.Font("Arial", 1, 13));
        messageLabel.setForeground(new java.awt.Color(88, 99, 105));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("");
        jPanel10.add(messageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(112, 11, 345, 90));

        confOk.setFont(new java.awt.Font("Arial", 1, 13));
        confOk.setForeground(new Color(88, 99, 105));
        confOk.setPreferredSize(new Dimension(100, 21));

        confOk.setBorder(javax.swing.BorderFactory.createCompoundBorder(new RoundBorder(), javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        confOk.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOk(evt);
            }
        });
        jPanel10.add(confOk, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 130, -1, -1));

        confCancel.setFont(new java.awt.Font("Arial", 1, 13));
        confCancel.setForeground(new Color(88, 99, 105));
        confCancel.setPreferredSize(new java.awt.Dimension(100, 21));

        confCancel.setBorder(javax.swing.BorderFactory.createCompoundBorder(new RoundBorder(), javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        confCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCancel(evt);
            }
        });
        jPanel10.add(confCancel, new org.netbeans.lib.awtextra.AbsoluteConstraints(310, 130, -1, -1));

        // Places the panel at the origin with its preferred width and a height of 220.
        getContentPane().add(jPanel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, 220));

        pack();
    }

    private void onOk(ActionEvent evt) {
        setResult(true);
        // Hiding ends the modal wait inside showDialog without disposing the dialog.
        setVisible(false);
    }

    private void onCancel(ActionEvent evt) {
        setResult(false);
        setVisible(false);
    }

    /**
     * Both button fields are static, so each new ConfDialog replaces them with its own buttons.
     */
    public static JButton confCancel;
    private JLabel confIcon;
    private JLabel messageLabel;
    public static JButton confOk;
    private JPanel jPanel10;
}
