/*
 * Draws each combo-box entry as a centred icon with its text. It finds the value's position in
 * labels and takes the icon at that same position in images, so the two arrays are parallel. paint
 * then forces a white background, grey text and centring, whatever getListCellRendererComponent
 * chose.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComboboxRenderer extends JLabel implements ListCellRenderer {

    private ImageIcon[] images;
    private String[] labels;

    public ComboboxRenderer(ImageIcon[] images, String[] labels) {
        this.images = images;
        this.labels = labels;
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
    }

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {

        int selectedIndex = 0;

        // The match ignores case. The last matching label wins, and a value that matches nothing,
        // or no value, falls back to entry 0.
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(String.valueOf(value))) {
                selectedIndex = i;
            }
        }

        if (isSelected) {
            setForeground(list.getSelectionForeground());
        } else {
            setForeground(list.getForeground());
        }

        ImageIcon icon = images[selectedIndex];
        String pet = labels[selectedIndex];
        setIcon(icon);
        // Both branches set the same text; only the branch with an icon also takes the list's
        // font.
        if (icon != null) {
            setText(pet);
            setFont(list.getFont());
        } else {
            setText(pet);
        }

        setBackground(Color.WHITE);

        return this;
    }

    /**
     * Runs on every paint. The grey foreground set here replaces the selection colour chosen
     * above, so selected and unselected entries paint alike.
     */
    @Override
    public void paint(Graphics g) {
        setBackground(Color.WHITE);
        setForeground(new Color(88, 99, 105));
        setHorizontalAlignment(CENTER);

        super.paint(g);
    }
}
