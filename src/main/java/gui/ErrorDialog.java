/*
 * Shows an error message in a fixed-size, non-resizable window. initComponents builds a red prefix
 * label, the message label, an icon and an OK button on an absolute-position panel once; show
 * fills in the text and title, centres the window on the screen and makes it visible. The OK
 * button only hides the window, so the same instance can be shown again with another call to show.
 * Button and label texts come from ConfigurationFrame.language, which must be filled before the
 * constructor runs.
 */
package gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class ErrorDialog extends JFrame {
    private JLabel confIcon1;
    private JLabel errLabel;
    private JLabel errMessage;
    /**
     * Static, so it holds the button of the most recently constructed dialog; each construction
     * replaces it.
     */
    public static JButton errOk;
    private JPanel jPanel11;

    public ErrorDialog() {
        initComponents();
    }

    public void show(String msg, String title) {
        // Centring example: a 1920 by 1080 screen and the 480 by 205 preferred size give x = 720
        // and y = 437.
        Dimension winSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension winDim  = this.getPreferredSize();
        this.setSize(winDim);
        // The message is wrapped in HTML so the label wraps and centres long text within its
        // 318-pixel width; the text is inserted as-is, so any markup it contains is rendered.
        errMessage.setText("<html><div align=\"center\">"+msg+"</div></html>");
        this.setBounds(((winSize.width - winDim.width) / 2), 
                ((winSize.height - winDim.height) / 2), winDim.width, 
                winDim.height);
        setTitle(title);
    	setVisible(true);
    }

    private void initComponents() {
        jPanel11 = new JPanel();
        confIcon1 = new JLabel();
        errMessage = new JLabel();
        errOk = new GradientButton(ConfigurationFrame.language[5],null,  ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        errLabel = new JLabel();

        setIconImage(ConfigurationFrame.logo);
        setMaximumSize(new java.awt.Dimension(480, 220));
        setPreferredSize(new java.awt.Dimension(480, 205));
        setResizable(false);

        jPanel11.setBackground(new java.awt.Color(242, 245, 236));
        jPanel11.setPreferredSize(new java.awt.Dimension(480, 177));
        jPanel11.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        confIcon1.setText("");
        confIcon1.setPreferredSize(new java.awt.Dimension(49, 88));
        confIcon1.setIcon(new javax.swing.ImageIcon("pic/conf.png")); // NOI18N
        // AbsoluteConstraints take x, y, width and height; -1 keeps the component's preferred
        // size.
        jPanel11.add(confIcon1, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 37, -1, -1));

        errMessage.setFont(new Font("Arial", 1, 13));
        errMessage.setForeground(new java.awt.Color(88, 99, 105));
        errMessage.setText("");
        errMessage.setPreferredSize(new java.awt.Dimension(318, 116));
        jPanel11.add(errMessage, new org.netbeans.lib.awtextra.AbsoluteConstraints(152, 11, -1, -1));

        errOk.setFont(new Font("Arial", 1, 13));
        errOk.setForeground(new java.awt.Color(88, 99, 105));
        errOk.setPreferredSize(new java.awt.Dimension(100, 21));
        // A rounded outline plus 1 pixel of vertical and 5 pixels of horizontal padding around the
        // text.
        errOk.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), 
                BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        errOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hideDialog(evt);
            }
        });
        jPanel11.add(errOk, new org.netbeans.lib.awtextra.AbsoluteConstraints(240, 130, -1, -1));

        errLabel.setFont(new Font("Arial", 1, 13));
        errLabel.setForeground(new java.awt.Color(255, 0, 0));
        errLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // The red label sits to the left of the message; its text is a language entry followed by
        // a colon.
        errLabel.setText(ConfigurationFrame.language[45]+":");
        errLabel.setPreferredSize(new java.awt.Dimension(81, 116));
        jPanel11.add(errLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(65, 11, -1, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel11, GroupLayout.PREFERRED_SIZE, 226, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        // pack sizes the frame from the layout; show later resets it to the 480 by 205 preferred
        // size.
        pack();
    }

    private void hideDialog(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }

}
