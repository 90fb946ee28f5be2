/*
 * Renders list cells as labels with a 5-pixel left indent and dark grey text on white, and centres
 * the text unless the constructor flag turns that off.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class IndentedRenderer extends DefaultListCellRenderer {
    /**
     * True by default; the no-argument constructor leaves centring on.
     */
    boolean center = true;
    
    public IndentedRenderer() {
        
    }
    
    public IndentedRenderer(boolean center) {
        this.center = center;
    }
    
    @Override
    public Component getListCellRendererComponent(JList list,
    Object value, int index, boolean isSelected, boolean hasFocus) {
        // The superclass returns this renderer itself, so the background set below applies to the
        // returned label.
        JLabel renderer = (JLabel)super.getListCellRendererComponent(list,value,index,isSelected,hasFocus);
        renderer.setBorder(BorderFactory.createEmptyBorder(0,5,0,0));

        if (list.isEnabled()) {
            this.setBackground(Color.WHITE);
        } else {
            if (!hasFocus) {
                this.setBackground(new Color(228,228,228));
            } else {
                this.setBackground(Color.BLUE);
            }
        }

        return renderer;
    }

    @Override
    public void paint(Graphics g) {
        // Runs each time the cell is drawn and sets white again, replacing the background chosen
        // in getListCellRendererComponent.
        this.setBackground(Color.WHITE);
        this.setForeground(new Color(88,99,105));
        if (center) {
            this.setHorizontalAlignment(SwingUtilities.CENTER);
        }
        super.paint(g);
    }
}
//+++++++++++++++++ End Indented List Renderer ++++++++++++++++++++++++++
