/*
 * Changes how Metal scroll bars look: a gradient thumb drawn as a polygon with cut corners, a
 * gradient track edged by two gray lines, and gradient arrow buttons carrying images from the pic
 * folder. MetalScrollBarUI keeps all scrolling behavior; only the thumb width, button creation and
 * the two paint steps are overridden. LicenseDialog installs it on the vertical bar of its license
 * pane and sets that bar 23 pixels wide to match the buttons.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

/**
 * Class to paint custom scroll bar
 */
public class MyScrollBarUI extends MetalScrollBarUI {

	@Override
	protected void setThumbBounds(int x, int y, int width, int height) {
		// Position and height come from the superclass, but the width is always 24 whatever the
		// bar's real width, and paintThumb draws inside this rectangle.
		super.setThumbBounds(x, y, 24, height);
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		// create custom button 
		GradientButton btn = new GradientButton(null, new ImageIcon("pic/scroll-up.png"), new Color(186,188,189),
				new Color(148,150,153), true, false);
		// Negative margins give the arrow image the whole 23x21 button; making it unfocusable
		// keeps a click from taking keyboard focus away from the scrolled content.
		btn.setMargin(new Insets(-2, -2, -2, -2));
		btn.setBorder(new RoundBorder(new Color(171,172,174), true, false));
		btn.setPreferredSize(new Dimension(23, 21));
		btn.setFocusable(false);
		return btn;
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
			// create custom button 
		GradientButton btn = new GradientButton(null, new ImageIcon("pic/scroll-down.png"), new Color(186,188,189),
				new Color(148,150,153), false, true);
		btn.setMargin(new Insets(-2, -2, -2, -2));
		btn.setBorder(new RoundBorder(new Color(171,172,174), false, true));
		btn.setPreferredSize(new Dimension(23, 21));
		btn.setFocusable(false);
		return btn;
	}

	/**
	 * A new object is returned for each component because the UI keeps per-bar state such as the
	 * scrollbar field, so one instance cannot serve two bars.
	 */
	public static ComponentUI createUI(JComponent b) {
		return new MyScrollBarUI();
	}
    /**
	* Paints the thumb.
	*
	* @param g the <code>Graphics</code> context to use for painting
	* @param c the scroll bar being painted
	* @param thumbBounds a rectangle bounding the thumb
	*/
        
	@Override
	protected void paintThumb(Graphics g, JComponent c,
			Rectangle thumbBounds) {
		// A disabled scroll bar shows no thumb at all.
		if (!c.isEnabled()) {
			return;
		}

		// Moving the origin to the thumb lets the polygon use coordinates relative to it; the
		// matching translate at the end restores the Graphics for whatever is painted next.
		g.translate(thumbBounds.x, thumbBounds.y);
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			int i=thumbBounds.width;
			int j=thumbBounds.height;
			
			// draw octagon
                        Color c1 = new Color(252,252,252);
                        Color c2 = new Color(207,207,207);
			java.awt.GradientPaint gradientPaint = new GradientPaint(0f,0f,c1,i,0f,c2);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(gradientPaint);
			// For a 24x60 thumb the x points are 2,20,21,22,22,21,20,2,1,0,0,1 and the y points
			// 0,0,1,2,57,58,59,59,58,57,2,1, so each corner is cut by two one-pixel steps and the
			// shape spans x 0 to 22.
			int xpoints[] = {2, i-4, i-3, i-2, i-2, i-3, i-4, 2,  1, 0, 0, 1}; 
			int ypoints[] = {0, 0, 1, 2, j-3, j-2, j-1, j-1, j-2, j-3, 2, 1};
			g2d.fillPolygon(xpoints, ypoints, xpoints.length);
                        
			g2d.setColor(new Color(161,164,167));
			g2d.drawPolygon(xpoints, ypoints, xpoints.length);
			
		} else { // HORIZONTAL
			if (!isFreeStanding) {
				// thumbBounds belongs to the caller, so the height is raised by 2 and put back
				// below; the filled height ends up equal to the thumb height when not
				// free-standing and 2 less when free-standing.
				thumbBounds.height = thumbBounds.height + 2;
			}
			g.setColor( Color.white);
			g.fillRect(0, 0, thumbBounds.width - 1, thumbBounds.height - 2);
			if (!isFreeStanding) {
				thumbBounds.height = thumbBounds.height - 2;
			}
		}

		g.translate(-thumbBounds.x, -thumbBounds.y);
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
		Graphics2D g2d;
		java.awt.GradientPaint gradientPaint;

		g2d = (Graphics2D) g;
		// The gradient runs left to right from x = 0 to the track width, from light gray to near
		// white.
		gradientPaint = new java.awt.GradientPaint(0f, 0f, new Color(240,240,240), trackBounds.width, 0f, new Color(253,253,253));
		g2d.setPaint(gradientPaint);
                // paint track color
		g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width - 1,
				trackBounds.height);
                // paint vertical lines
		g2d.setColor( new Color(187,190,192));
		// The left and right edge lines start 2 pixels above the track's top and run to its
		// bottom.
		g2d.drawLine(trackBounds.x, trackBounds.y - 2, trackBounds.x,
                trackBounds.y + trackBounds.height);
		g2d.drawLine(trackBounds.x + trackBounds.width - 1, trackBounds.y - 2, 
                trackBounds.x + trackBounds.width - 1,
		trackBounds.y + trackBounds.height);

	}
}
