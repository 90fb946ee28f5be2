/*
 * Paints a text field's background as a filled shape with softened corners instead of a plain
 * rectangle, choosing one of two shapes by a flag set at construction.
 */
package gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.plaf.basic.BasicTextFieldUI;

public class RoundFieldUI extends BasicTextFieldUI
{
	boolean alternate = false;
	
	public RoundFieldUI()
	{}
	
	public RoundFieldUI(boolean alter)
	{
		alternate = alter;
	}
	
	@Override
	protected void paintBackground(Graphics g)
	{
		g.setColor(Color.white);
		Graphics2D g2 = (Graphics2D) g;
		// Default shape: a rounded rectangle with 3-pixel arcs, white, or light gray when the
		// field is disabled.
		if (!alternate)
		{
		if (!this.getComponent().isEnabled())
			g2.setColor(new Color(228,228,228));
		g2.fill(new RoundRectangle2D.Double(0, 0, this.getComponent()
				.getWidth() - 1, this.getComponent().getHeight() - 1, 3, 3));
		}
		else
		{
			// Alternate shape, always white: shifted down one pixel, with the left corners cut two
			// pixels and the right edge square.
			g2.translate(0, 1);
			int width = this.getComponent().getWidth() - 1;
			int height = this.getComponent().getHeight() - 1;
			int[] xs = { 2, width-1, width-1, 2, 0, 0, 2 };
			g2.fillPolygon(xs, new int[]
			{ 0, 0, height-1, height-1, height-3, 2, 0 }, xs.length);
			
		}
	}
}
