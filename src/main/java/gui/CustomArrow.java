/*
 * Draws a small arrow button: a grey vertical gradient face, an outline from a zero-inset border,
 * and a triangle scaled from fixed 10-unit polygons to a size derived from the button's
 * dimensions. paint fills the face, draws either the installed border or a bevel, then centres the
 * triangle and hands it to paintTriangle, which scales, translates and fills it. The enabled flag
 * set by makeDisable and makeEnable is read by both the border and the triangle painter in place
 * of the component's own enabled state.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;

public class CustomArrow extends BasicArrowButton{
    private transient Color triangleColor = new Color(146, 147, 148);
    private Color shadow = new Color(146, 147, 148);
    private Color darkShadow = new Color(146, 147, 148);
    private Color highlight = new Color(146, 147, 148);
    private transient Color backgroundColor = new Color(241, 241, 241);
    private boolean enabled = true;
    
    /**
     * Side of the square box that three of the polygons are drawn in; paintTriangle scales every
     * point by size / baseSize.
     */
    private static int baseSize = 10;
    protected Color borderColor = new Color(143, 143, 143);
    /**
     * The point sets are shared by every instance. This one has its apex at the top: (0,7), (5,2),
     * (9,7).
     */
    private static Polygon triangleUp = new Polygon(new int[]{0, 5, 9}, new int[]{7, 2, 7}, 3);
    /**
     * Unlike the other three, this triangle is wider than the 10-unit box, and its apex points
     * down, at (8,13).
     */
    private static Polygon triangleDiagonal = new Polygon(new int[]{1, 8, 19}, new int[]{3, 13, 3}, 3);
    private static Polygon triangleLeft = new Polygon(new int[]{7, 3, 7}, new int[]{1, 5, 9}, 3);
    private static Polygon triangleRight = new Polygon(new int[]{3, 7, 3}, new int[]{1, 5, 9}, 3);
    
    //The component's border can be set to this border.
    private transient Border arrowBorder = new Border() {
        @Override
        public Insets getBorderInsets(Component c){
            // Zero insets, so the outline takes no layout space and is drawn over the face's outer
            // pixels.
            return new Insets(0, 0, 0, 0);
        }
        @Override
        public boolean isBorderOpaque() { return true; }
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h){
            Color oldColor = g.getColor();
            g.setColor(borderColor);
            g.translate(x, y);
            
            // Enabled outline: straight top and bottom edges and a left edge at x = 1, with both
            // right-hand corners cut by 2-pixel diagonals.
            if (enabled) {
                g.drawLine(1, 0, w-3, 0);
                g.drawLine(w-3, 0, w-1, 2);
                g.drawLine(w-1, 2, w-1, h-3);
                
                g.drawLine(w-1, h-3, w-3, h-1);
                g.drawLine(w-3, h-1, 1, h-1);
                g.drawLine(1, h-1, 1, 0);
            } else {
                // Disabled: only a single vertical line at the left is drawn.
                g.drawLine(x, y, x, y+h+2);
            }
            g.setColor(oldColor);
        }
    };
    
    
    //disable
    public void makeDisable() {
        // Both the border and paintTriangle read this flag, so once the button is repainted the
        // outline shrinks to one line and the triangle is filled with the light background colour.
        enabled = false;
        setBackground(triangleColor);
    }
    //enable
    public void makeEnable() {
        enabled = true;
        setBackground(backgroundColor);
    }
    
    @Override
    public synchronized void addKeyListener(KeyListener l) {
        super.addKeyListener(l);
    }
    
    @Override
    public void paint(Graphics g) {
        int w = this.getSize().width;
        int h = this.getSize().height;
        Color origColor = g.getColor();
        boolean isPressed = this.getModel().isPressed();
        boolean isEnabled = this.isEnabled();
        Graphics2D g2d = ((Graphics2D)g);
                
        // The gradient runs from white just above the top to light grey at the bottom edge; the
        // 1-pixel margin left unfilled is where the outline goes.
        GradientPaint gp = new GradientPaint(0.0f, -1.0f, new Color(255, 255, 255),
                                            0.0f, h, new Color(202, 202, 202));
        g2d.setPaint(gp);
        g.fillRect(1, 1, w-2, h-2);
        
        // The constructor installs arrowBorder, which is not a UIResource, so this branch draws
        // it; the bevel branches apply only when the border is null or a look-and-feel border.
        if(getBorder() != null && !(getBorder() instanceof UIResource)){
            paintBorder(g);
        }else if(isPressed){
            g.setColor(shadow);
            g.drawRect(0, 0, w - 1, h - 1);
        }else{
            // The first two lines use the colour the Graphics came with; highlight, shadow and
            // darkShadow are set only after them.
            g.drawLine(0, 0, 0, h - 1);
            g.drawLine(1, 0, w - 2, 0);
            g.setColor(highlight);
            g.drawLine(1, 1, 1, h - 3);
            g.drawLine(2, 1, w - 3, 1);
            g.setColor(shadow);
            g.drawLine(1, h - 2, w - 2, h - 2);
            g.drawLine(w - 2, 1, w - 2, h - 3);
            g.setColor(darkShadow);
            g.drawLine(0, h - 1, w - 1, h - 1);
            g.drawLine(w - 1, h - 1, w - 1, 0);
        }
        // Too small to hold an arrow: restore the colour and stop after the face and edge.
        if(h < 5 || w < 5){
            g.setColor(origColor);
            return;
        }
        // A pressed button shifts the arrow one pixel right and down; the translate is undone
        // afterwards so later painting is unaffected.
        if(isPressed)
            g.translate(1, 1);
        // A third of the smaller inner dimension, at least 2. Example: a 16 by 16 button gives
        // min(12/3, 12/3) = 4, so x = y = (16 - 4) / 2 = 6.
        int size = Math.max(Math.min((h - 4) / 3, (w - 4) / 3), 2);
        int x = (w - size) / 2;
        int y = (h - size) / 2;
        paintTriangle(g, x, y, size, direction, isEnabled);
        if(isPressed)
            g.translate(-1, -1);
        g.setColor(origColor);
    }
    
    // ActionListener functions
    @Override
    public void addActionListener(ActionListener l) {
        super.addActionListener(l);
    }
    
    
    
    public CustomArrow(int direction) {
        super(direction);
        // arrowBorder is already built here because field initialisers run right after
        // super(direction) returns.
        setBorder(arrowBorder);
        setDirection(direction);
        setRolloverEnabled(false);
        setBackground(backgroundColor);
    }
    
    public CustomArrow(int direction, Color background, Color shadow,
                        Color darkShadow, Color highlight){
        this(direction);
        setBackground(background);
    }
    
    @Override
    public void paintTriangle(Graphics g, int x, int y, int size, int direction, boolean isEnabled){
        Polygon px = null;
        // Picks the base polygon by direction number; cases 2 and 7 share the left-pointing shape,
        // and 3 and 4 share the right-pointing one.
        switch(direction){
            case 1:
                px = triangleUp;
                break;
            case 2:
            case 7:
                px = triangleLeft;
                break;
            case 3:
            case 4:
                px = triangleRight;
                break;
            case 5:
                px = triangleDiagonal;
        }
        int pxs[] = new int[3];
        int pys[] = new int[3];
        // Work on copies so scaling never alters the shared static polygons.
        System.arraycopy(px.xpoints, 0, pxs, 0, 3);
        System.arraycopy(px.ypoints, 0, pys, 0, 3);
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        // Size 4 moves the triangle one pixel further left.
        if(size == 4)
            x--;
        // Each coordinate is multiplied by size / 10 and truncated. For size 4 the up shape's x
        // points 0, 5, 9 become 0, 2, 3, and its y points 7, 2, 7 become 2, 0, 2.
        if(size != baseSize){
            float scale = (size * 1.0F) / baseSize;
            for(int i = 0; i < 3; i++){
                pxs[i] = (int)(pxs[i] * scale);
                pys[i] = (int)(pys[i] * scale);
            }
        }
        // Shifts the origin so the scaled points land at (x - 1, y); the reverse translate at the
        // end uses the same, possibly decremented, x, so the two cancel.
        g.translate(x - 1, y);
        switch(direction){
            case 1:
                x1 = pxs[0] + 2;
                y1 = pys[0];
                x2 = pxs[2] - 1;
                break;
            
            case 2:
            case 7:
                x1 = pxs[0] + 1;
                y1 = pys[0] + 1;
                x2 = x1;
                y2 = pys[2] + 1;
                break;
            
            case 3:
            case 4:
                x1 = pxs[2];
                y1 = pys[2] + 1;
                x2 = pxs[1] - 1;
                y2 = pys[1] + 1;
                break;
            
            case 5:
                x1 = pxs[1];
                y1 = pys[1] + 1;
                x2 = pxs[2] - 1;
                y2 = pys[2];
                break;
        }
        Color oldColor = g.getColor();
        // The colour comes from the class's own enabled flag, not from the isEnabled argument:
        // grey when enabled, the light background colour when disabled.
        if(enabled)
            g.setColor(triangleColor);
        else
            g.setColor(backgroundColor);
        if(px != null)
            g.fillPolygon(pxs, pys, 3);
        g.setColor(oldColor);
        g.translate(-x + 1, -y);
    }
}
