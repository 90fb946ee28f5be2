/*
 * Lets the user list, create and delete pairs of virtual serial ports through Com0Com, in a dialog
 * whose texts come from the language array it is given. The caller passes in the list of pairs
 * with setComs; the list model, the selection model and the cell renderer all read that list. The
 * caller also suggests a free pair with setFreeComs. Pairs flagged used are drawn greyed out, and
 * the selection is moved off them, so they cannot be deleted. Creating a pair validates both
 * numbers, installs the pair, appends it and refreshes the list and the suggestion; deleting works
 * the same way in reverse.
 */
package gui;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

import utils.Com0Com;

public class ComDialog extends JDialog {

    /**
     * One virtual port pair, held as two port numbers. The list shows it as "COMa (COMb)". When
     * used is true, the row is disabled and selection skips it.
     */
    public static class ComPair {

        public int com0;
        public int com1;
        public boolean used;

        public ComPair(int com0, int com1) {
            this.com0 = com0;
            this.com1 = com1;
            this.used = false;
        }
    }

    /**
     * Reads the enclosing coms list on every change, so setComs must have run before the user can
     * select anything.
     */
    private class DisabledItemSelectionModel extends DefaultListSelectionModel {

        /**
         * A plain click or key lands here: a used pair moves the selection to a free one, as
         * addSelectionInterval does.
         */
        @Override
        public void setSelectionInterval(int i0, int i1) {
            // Only i0 is ever selected, because the range is narrowed to that single row and i1 is
            // ignored.
            if (i0 < 0 || !coms.get(i0).used) {
                super.setSelectionInterval(i0, i0);
            } else {
                // Clearing first makes the search in addSelectionInterval replace the old
                // selection instead of adding to it. The anchor is not moved here, so it still
                // gives the direction the user came from.
                clearSelection();
                addSelectionInterval(i0, i1);
            }
        }

        @Override
        public void addSelectionInterval(int i0, int i1) {
            if (!coms.get(i0).used) {
                super.addSelectionInterval(i0, i0);
            } else if (this.getAnchorSelectionIndex() < i0) {
                for (int i = i0; i < coms.size(); i++) {
                    if (!coms.get(i).used) {
                        super.addSelectionInterval(i, i);
                        break;
                    }
                }
            } else {
                for (int i = i0; i >= 0; i--) {
                    if (!coms.get(i).used) {
                        super.addSelectionInterval(i, i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Super is called with isSelected and cellHasFocus both false, so it paints no default
     * highlight and resets the background to the list's colour on every call. The blue background
     * set below therefore never carries over to a later row.
     */
    private class DisabledItemListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, false, false);
            if (coms.get(index).used) {
                c.setForeground(new Color(230, 230, 230));
                c.setEnabled(false);
            } else if (isSelected & cellHasFocus) {
                c.setForeground(Color.WHITE);
                c.setBackground(new Color(17, 79, 143));
            } else {
                c.setForeground(new Color(88, 99, 105));
            }
            return c;
        }
    }

    /**
     * Indexed table of interface strings. This class reads entries 5, 34 and 98 to 101.
     */
    private String[] language;
    /**
     * The same list object the caller passed in. createPair and deletePair add to it and remove
     * from it directly, so the caller sees those changes.
     */
    private ArrayList<ComPair> coms;
    private JTextField com0Field;
    private JTextField com1Field;
    private JList comList;
    private JButton createBut;
    private JLabel createLabel;
    private JButton delBut;
    private JLabel existLabel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JButton okBut;

    public ComDialog(Frame parent, boolean modal, String[] language) {
        super(parent, modal);
        this.language = language;
        initComponents();
    }

    /**
     * Installs a model that reads the list live, so the row count and labels always match it. For
     * example, com0 5 and com1 6 show as "COM5 (COM6)". Calling it again after a change swaps in a
     * fresh model, which makes the JList redraw.
     */
    public void setComs(ArrayList<ComPair> coms) {
        this.coms = coms;
        comList.setModel(new javax.swing.AbstractListModel() {

            @Override
            public int getSize() {
                return coms.size();
            }

            @Override
            public Object getElementAt(int i) {
                return ("COM" + coms.get(i).com0 + " (COM" + coms.get(i).com1 + ")");
            }
        });
    }

    /**
     * pair holds the two suggested numbers, first and second. Null empties both fields and
     * disables them and the create button, so no pair can be created.
     */
    public void setFreeComs(int[] pair) {
        if (pair != null) {
            com0Field.setText(String.valueOf(pair[0]));
            com1Field.setText(String.valueOf(pair[1]));
            com0Field.setEnabled(true);
            com1Field.setEnabled(true);
            createBut.setEnabled(true);
        } else {
            com0Field.setText("");
            com1Field.setText("");
            com0Field.setEnabled(false);
            com1Field.setEnabled(false);
            createBut.setEnabled(false);
        }
    }

    /**
     * Lays out every control at fixed positions in an AbsoluteLayout panel. The list gets an empty
     * model until setComs replaces it.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        jSeparator1 = new JSeparator();
        existLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        comList = new JList<String>();
        delBut = new GradientButton(language[34], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        createLabel = new JLabel();
        jLabel3 = new JLabel();
        com0Field = new JTextField();
        jLabel4 = new JLabel();
        com1Field = new JTextField();
        createBut = new GradientButton(language[99], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        okBut = new GradientButton(language[5], null, ConfigurationFrame.lButStartCol, ConfigurationFrame.lButEndCol);
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(language[98]);
        setPreferredSize(new java.awt.Dimension(380, 455));
        setResizable(false);
        addComponentListener(new java.awt.event.ComponentAdapter() {

            @Override
            public void componentShown(java.awt.event.ComponentEvent evt) {
                onShown(evt);
            }
        });

        jPanel1.setBackground(new java.awt.Color(242, 245, 236));
        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jSeparator1.setPreferredSize(new java.awt.Dimension(200, 10));
        jPanel1.add(jSeparator1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 270, 334, -1));

        existLabel.setFont(new java.awt.Font("Arial", 1, 13));
        existLabel.setForeground(new java.awt.Color(88, 99, 105));
        existLabel.setText(language[101]);
        jPanel1.add(existLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 310, -1));

        comList.setFont(new java.awt.Font("Arial", 0, 13));
        comList.setForeground(new java.awt.Color(88, 99, 105));
        comList.setModel(new javax.swing.AbstractListModel() {

            String[] strings = {};

            @Override
            public int getSize() {
                return strings.length;
            }

            @Override
            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        comList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        comList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // From here on, every selection change, whether from a click, a key or setSelectedIndex,
        // goes through the used-pair rules above.
        comList.setSelectionModel(new DisabledItemSelectionModel());
        comList.setCellRenderer(new DisabledItemListCellRenderer());
        comList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                // Runs after every selection change, so the delete button follows the row
                // currently selected.
                updateDeleteButton(arg0);
            }
        });
        jScrollPane1.setViewportView(comList);
        jScrollPane1.setBorder(javax.swing.BorderFactory.createCompoundBorder(new RoundBorder(), javax.swing.BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        jScrollPane1.getVerticalScrollBar().setUI(new MyScrollBarUI());
        // Fixes the scroll bar width at 23 pixels and keeps its preferred height.
        java.awt.Dimension dim = new java.awt.Dimension(23, jScrollPane1.getVerticalScrollBar().getPreferredSize().height);
        jScrollPane1.getVerticalScrollBar().setPreferredSize(dim);

        jPanel1.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(87, 50, 200, 150));

        delBut.setFont(new java.awt.Font("Arial", 1, 13));
        delBut.setForeground(new Color(88, 99, 105));
        delBut.setText(language[34]);
        delBut.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        delBut.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deletePair(evt);
            }
        });

        jPanel1.add(delBut, new org.netbeans.lib.awtextra.AbsoluteConstraints(127, 220, 120, 23));

        createLabel.setFont(new java.awt.Font("Arial", 1, 13));
        createLabel.setForeground(new java.awt.Color(88, 99, 105));
        createLabel.setText(language[100]);
        jPanel1.add(createLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 290, 330, -1));

        jLabel3.setFont(new Font("Arial", Font.BOLD, 13));
        jLabel3.setForeground(new Color(88, 99, 105));
        jLabel3.setText("COM");
        jPanel1.add(jLabel3, new AbsoluteConstraints(20, 325, -1, -1));

        com0Field.setFont(new java.awt.Font("Arial", 0, 13));
        com0Field.setForeground(new java.awt.Color(88, 99, 105));
        com0Field.setText("");
        com0Field.setPreferredSize(new Dimension(83, 23));
        com0Field.setUI(new RoundFieldUI());
        com0Field.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));

        // The width of 35 in the constraints takes precedence over the preferred width of 83; a
        // height of -1 falls back to the preferred 23.
        jPanel1.add(com0Field, new AbsoluteConstraints(55, 320, 35, -1));

        jLabel4.setFont(new Font("Arial", Font.BOLD, 13));
        jLabel4.setForeground(new Color(88, 99, 105));
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("COM");
        jPanel1.add(jLabel4, new AbsoluteConstraints(105, 325, 40, -1));

        com1Field.setFont(new java.awt.Font("Arial", 0, 13));
        com1Field.setForeground(new java.awt.Color(88, 99, 105));
        com1Field.setText("");
        com1Field.setPreferredSize(new Dimension(83, 23));
        com1Field.setUI(new RoundFieldUI());
        com1Field.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));

        jPanel1.add(com1Field, new AbsoluteConstraints(150, 320, 35, -1));

        createBut.setFont(new Font("Arial", Font.BOLD, 13));
        createBut.setForeground(new Color(88, 99, 105));
        createBut.setText(language[99]);
        createBut.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        createBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                createPair(evt);
            }
        });
        jPanel1.add(createBut, new AbsoluteConstraints(210, 320, 100, 23));

        okBut.setFont(new Font("Arial", Font.BOLD, 13));
        okBut.setForeground(new Color(88, 99, 105));
        okBut.setText(language[5]);

        okBut.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(), BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        okBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });
        jPanel1.add(okBut, new AbsoluteConstraints(127, 375, 120, 23));

        jLabel1.setFont(new Font("Arial", Font.BOLD, 13));
        jLabel1.setForeground(new Color(88, 99, 105));
        // Together with the ")" label, this frames the second field, so the row reads "COM n ( COM
        // m )", the same shape as the list labels.
        jLabel1.setText("(");
        jPanel1.add(jLabel1, new AbsoluteConstraints(110, 324, -1, -1));

        jLabel2.setFont(new Font("Arial", Font.BOLD, 13));
        jLabel2.setForeground(new Color(88, 99, 105));
        jLabel2.setText(")");
        jPanel1.add(jLabel2, new AbsoluteConstraints(187, 324, -1, -1));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 424, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 475, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Both fields are first reset to valid. Each failed check then marks only the offending field
     * and returns, so at most one reason is shown at a time. Text that does not parse, including
     * an empty field, and numbers outside 1 to 256 are both caught by the catch blocks. For
     * example, "0" and "300" are rejected, and 5 with 5 marks both fields.
     */
    private void createPair(ActionEvent evt) {
        ConfigurationFrame.showValid(com0Field, true);
        ConfigurationFrame.showValid(com1Field, true);

        int cI1, cI2;

        try {
            cI1 = Integer.valueOf(com0Field.getText().trim());
            if (cI1 < 1 || cI1 > 256) {
                throw new IllegalArgumentException("wrong number");
            }
        } catch (Exception ex) {
            ConfigurationFrame.showValid(com0Field, false);
            return;
        }
        try {
            cI2 = Integer.valueOf(com1Field.getText().trim());
            if (cI2 < 1 || cI2 > 256) {
                throw new IllegalArgumentException("wrong number");
            }
        } catch (Exception ex) {
            ConfigurationFrame.showValid(com1Field, false);
            return;
        }
        if (cI1 == cI2) {
            ConfigurationFrame.showValid(com0Field, false);
            ConfigurationFrame.showValid(com1Field, false);
            return;
        }

        // a port that already exists in the system cannot be used for a new pair
        try {
            // If getPortIdentifier returns normally, the name is already known, so the field is
            // marked. Only a NoSuchPortException lets the checks go on.
            CommPortIdentifier.getPortIdentifier("COM" + cI1);
            ConfigurationFrame.showValid(com0Field, false);
            return;
        } catch (NoSuchPortException ex) {
        }
        try {
            CommPortIdentifier.getPortIdentifier("COM" + cI2);
            ConfigurationFrame.showValid(com1Field, false);
            return;
        } catch (NoSuchPortException ex) {
        }

        // Compares against every listed pair, used or not. Within each pair the first number is
        // checked before the second.
        for (ComPair pair : coms) {
            if (pair.com0 == cI1 || pair.com1 == cI1) {
                ConfigurationFrame.showValid(com0Field, false);
                return;
            }
            if (pair.com0 == cI2 || pair.com1 == cI2) {
                ConfigurationFrame.showValid(com1Field, false);
                return;
            }
        }
        // Only names that begin with COM are compared, by the number after the prefix; for
        // example, COM7 is compared as 7.
        for (String com : Tray.confFrame.coms) {
            if (com.startsWith("COM")) {
                int num = Integer.valueOf(com.substring(3));
                if (num == cI1) {
                    ConfigurationFrame.showValid(com0Field, false);
                    return;
                }
                if (num == cI2) {
                    ConfigurationFrame.showValid(com1Field, false);
                    return;
                }
            }
        }

        // The pair is added to the list only after install returns without an IOException. On
        // failure the list stays unchanged and the error dialog uses texts 36 and 22.
        try {
            Com0Com.install(cI1, cI2);
            coms.add(new ComPair(cI1, cI2));
            setComs(coms);
            setFreeComs(Com0Com.getFreePair(coms));
        } catch (IOException ex) {
            ErrorDialog err = new ErrorDialog();
            err.show(ConfigurationFrame.language[36], ConfigurationFrame.language[22]);
        }
    }

    private void closeDialog(ActionEvent evt) {
        dispose();
    }

    /**
     * Depends on updateDeleteButton, which enables the button only while a free pair is selected,
     * so index is a valid row. A false result from remove is turned into an IOException so both
     * failures share one error dialog, using texts 37 and 22.
     */
    private void deletePair(ActionEvent evt) {
        int index = comList.getSelectedIndex();
        ComPair pair = coms.get(index);
        try {

            if (Com0Com.remove(pair.com0, pair.com1)) {
                coms.remove(index);
                setComs(coms);
                setFreeComs(Com0Com.getFreePair(coms));
            } else {
                throw new IOException("unable to delete pair");
            }

        } catch (IOException ex) {
            ErrorDialog err = new ErrorDialog();
            err.show(ConfigurationFrame.language[37], ConfigurationFrame.language[22]);
        }

    }

    /**
     * The event is not used, so onShown passes null. The index > -1 test is checked first, so
     * coms.get is never called with -1 when nothing is selected.
     */
    private void updateDeleteButton(ListSelectionEvent e) {
        int index = comList.getSelectedIndex();
        delBut.setEnabled(index > -1 && !coms.get(index).used);
    }

    /**
     * Runs each time the dialog becomes visible. It clears the invalid marks left from an earlier
     * showing and brings the delete button in line with the current selection.
     */
    private void onShown(ComponentEvent e) {
        ConfigurationFrame.showValid(com0Field, true);
        ConfigurationFrame.showValid(com1Field, true);
        updateDeleteButton(null);
    }
}
