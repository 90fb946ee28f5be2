/*
 * Draws a button whose face is a vertical gradient between two colours. The face is filled as a
 * plain rectangle, or as a polygon with 2-pixel cuts on every corner, only the top corners or only
 * the bottom ones, and the usual text and icon are then painted over it. The mouse listener swaps
 * the gradient colours for hover and press tints and flips the text colour while the button is
 * pressed. The colours given at construction are saved in oldStart and oldEnd and restored on exit
 * and release.
 */
package gui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

//++++++++ Gradient Button Class +++++++++++
@SuppressWarnings({"unused", "serial"})
public class GradientButton extends JButton {
    private Color startColor = new Color(178, 178, 178);
    private Color endColor = new Color(131, 131, 131);
    // Base colours that exit and release restore; each constructor sets them once.
    private Color oldStart;
    private Color oldEnd;
    private boolean round = false;
    private boolean upRound = false;
    private boolean downRound = false;
    // Text colour saved on press so that release can put it back.
    private Color foreground;
    
    public GradientButton(String str, ImageIcon icon, Color startColor, 
    Color endColor) {
        super(str, icon);
        this.startColor = startColor;
        this.endColor = endColor;
        oldStart = this.startColor;
        oldEnd = this.endColor;
        
        // With the content fill off, the look and feel does not paint its own background over the
        // gradient.
        setContentAreaFilled(false);
        this.addMouseListener(new ButtonMouseListener());
    }
    
    public GradientButton(String str, ImageIcon icon, Color startColor, 
    Color endColor, boolean round) {
        super(str, icon);
        this.startColor = startColor;
        this.endColor = endColor;
        oldStart = this.startColor;
        oldEnd = this.endColor;
        
        // round takes precedence over the up and down flags in paintComponent.
        this.round = round;
        setContentAreaFilled(false);
        this.addMouseListener(new ButtonMouseListener());
    }
    
    public GradientButton(String str, ImageIcon icon, Color startColor, 
    Color endColor, boolean up, boolean down) {
        super(str, icon);
        this.startColor = startColor;
        this.endColor = endColor;
        oldStart = this.startColor;
        oldEnd = this.endColor;
        
        this.upRound = up;
        this.downRound = down;
        setContentAreaFilled(false);
        this.addMouseListener(new ButtonMouseListener());
    }
    
    public GradientButton(String str, ImageIcon icon, Color startColor, 
    Color endColor, Color foreColor, Color pressedColor) {
        super(str, icon);
        this.startColor = startColor;
        this.endColor = endColor;
        oldStart = this.startColor;
        oldEnd = this.endColor;
        
        setContentAreaFilled(false);
        this.addMouseListener(new ButtonMouseListener());
    }
    
    // Uses the field defaults, a light-to-mid grey gradient.
    public GradientButton() {
        oldStart = startColor;
        oldEnd = endColor;
        setContentAreaFilled(false);
        this.addMouseListener(new ButtonMouseListener());
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        int h = getHeight();
        int w = getWidth();
        // The gradient runs from startColor at y = -1 to endColor at the bottom edge.
        GradientPaint gp = new GradientPaint(0.0f, -1.0f, startColor,
                                            0.0f, h, endColor);
        Graphics2D g2d = (Graphics2D)g;
        g2d.setPaint(gp);
        if (!round) {
            if (!upRound && !downRound) {
                g2d.fill(new Rectangle(w, h));
            } else if (upRound) {
                int[] px = {2, w-3, w-2, w-1, w-1, 0, 0, 1};
                int[] py = {0, 0, 1, 2, h-1, h-1, 2, 1};
                g2d.fillPolygon(px, py, px.length);
            } else if (downRound) {
                int[] px = {0, w-1, w-1, w-1, w-3, 2, 0, 0, 0};
                int[] py = {0, 0, 2, h-3, h-1, h-1, h-3, 2, 0};
                g2d.fillPolygon(px, py, px.length);
            }
        } else {
            // Octagon with 2-pixel diagonal cuts at every corner; for example, with w = 100 the
            // top edge runs from x = 2 to x = 97.
            int[] px = {2, w-3, w-1, w-1, w-3, 2, 0, 0, 2};
            int[] py = {0, 0, 2, h-3, h-1, h-1, h-3, 2, 0};
            g2d.fillPolygon(px, py, px.length);
        }
    // Painted after the fill so that the text and icon appear on top of the gradient.
    super.paintComponent(g);
    }
    
    //mouse listener nested class
    private class ButtonMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {}

        @Override
        public void mouseEntered(MouseEvent e) {
            // The hover tint depends on the current start colour; any colour other than the two
            // listed gets a mid-grey gradient.
            if (startColor.equals(new Color(250, 250, 250))){
                startColor = new Color(207, 207, 207);
                endColor = new Color(181, 181, 181);
            } else if (startColor.equals(new Color(239, 239, 239))) {
                startColor = new Color(208, 208, 208);
                endColor = new Color(176, 176, 176);
            } else {
                startColor = new Color(207, 207, 207);
                endColor = new Color(155, 155, 155);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            startColor = oldStart;
            endColor = oldEnd;
            repaint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Swaps the text between white and dark grey; the earlier value is kept for
            // mouseReleased.
            foreground = getForeground();
            if (!foreground.equals(Color.WHITE)) {
                setForeground(Color.WHITE);
            } else {
                setForeground(new Color(51, 51, 51));
            }
            // The press tint applies only when the button's own start colour, not the hover tint,
            // is one of these three. Otherwise the colours stay as they are.
            if (oldStart.equals(new Color(250, 250, 250))){
                startColor = new Color(201, 201, 201);
                endColor = new Color(152, 152, 152);
            } else if (oldStart.equals(new Color(239, 239, 239))) {
                startColor = new Color(184, 184, 184);
                endColor = new Color(155, 155, 155);
            } else if (oldStart.equals(new Color(130, 130, 130))) {
                startColor = new Color(221, 221, 221);
                endColor = new Color(204, 204, 204);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Release always returns to the base colours, even while the pointer is still over the
            // button. Example: a base start of (250, 250, 250) becomes (207, 207, 207) on enter,
            // (201, 201, 201) on press, and the base again on release.
            startColor = oldStart;
            endColor = oldEnd;
            setForeground(foreground);
            repaint();
        }
    }
    
}

//+++++++++++++ End Gradient Button Class ++++++++++++++
