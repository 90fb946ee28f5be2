/*
 * Paints an outline with 2-pixel cut corners around a component, red by default. In decorated mode
 * the outer outline is grey, a red outline stops 20 pixels short of the right edge, and grey ticks
 * mark the two right-hand corners.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.Border;

public class InvalidBorder implements Border {
    protected int m_w = 0;
    protected int m_h = 0;
    protected Color color = Color.RED;
    protected Color halfColor = new Color(219,0,0);

    boolean decorated = false;
    
    public InvalidBorder(){}

    public InvalidBorder(boolean decr){
        decorated = decr;
    }

    public Insets getBorderInsets(Component c){
        // With m_w and m_h at 0, the border takes no layout space and draws over the component's
        // edge pixels.
        return new Insets(m_h, m_w, m_h, m_w);
    }
    
    public boolean isBorderOpaque() { return true; }

    public void paintBorder(Component c, Graphics g, int x, int y,
        int w, int h){
        
        
        g.translate(x,y);
        // Twelve points: each corner is cut by two 1-pixel steps; for example, the top edge runs
        // from x = 2 to x = w - 3.
        int[] px = {2,w-3,w-2,w-1,w-1,w-2,w-3,2,1,0,0,1};
        int[] py = {0,0,1,2,h-3,h-2,h-1,h-1,h-2,h-3,2,1};
        if (!decorated) {
            g.setColor(color);
        } else {
            g.setColor(new Color(143, 143, 143));
        }
        Graphics2D g2d = (Graphics2D)g;
        
        g2d.drawPolygon(px, py, px.length);
        
        //For Decorating the Border
        if (decorated) {
            int[] px2 = {2,w-20,w-20,2,1,0,0,1};
            int[] py2 = {0,0,h-1,h-1,h-2,h-3,2,1};
            g.setColor(color);
            g2d.drawPolygon(px2, py2, px2.length);        
            
            g.setColor(new Color(186, 186, 186));
            // Each two-point polygon draws a single short diagonal line, one at the top-right
            // corner and one at the bottom-right.
            int[] px3 = {w-2,w-1};
            int[] py3 = {0,1};
            int[] px4 = {w-1,w-2};
            int[] py4 = {h-2,h-1};
            g2d.drawPolygon(px3, py3, px3.length);
            g2d.drawPolygon(px4, py4, px4.length);
        }
    }
}
