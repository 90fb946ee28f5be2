/*
 * Draws a one-pixel outline with cut corners around a Swing component, as a Border whose insets
 * are zero unless a subclass changes them. paintBorder moves the origin to the given corner, picks
 * one of three polygons from the two show flags and strokes it in the main color. Only the shape
 * with both flags set also softens each corner with a diagonal in a lighter color.
 */
package gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.Border;

public class RoundBorder implements Border
{
	/**
	 * Vertical and horizontal insets returned by getBorderInsets; at zero the outline is drawn
	 * over the component's outermost pixels instead of beside them.
	 */
	protected int m_w = 0;
	protected int m_h = 0;
	protected Color color = new Color(143,143,143);
	protected Color halfColor = new Color(186,186,186);
	boolean showLeft = true;
	boolean showRight = true;
	
	public RoundBorder()
	{}
	
	public RoundBorder(Color color)
	{
		this.color = color;
	}
	
	public RoundBorder(Color color, boolean showRight, boolean showLeft)
	{
		this.color = color;
		this.showRight = showRight;
		this.showLeft = showLeft;
	}
	
	@Override
	public Insets getBorderInsets(Component c)
	{
		return new Insets(m_h, m_w, m_h, m_w);
	}

	@Override
	public boolean isBorderOpaque()
	{
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g,
			int x, int y, int width, int height)
	{
		g.translate(x,y);
		if (showRight && showLeft)
		{
			// Twelve vertices cut each corner two pixels deep; for example, width 10 and height 6
			// give a top edge from (2,0) to (7,0), then (8,1) and (9,2) down the right side.
			int[] xs =
			{ 2, width - 3, width - 2, width - 1, width - 1, width-2, width-3, 2, 1, 0, 0, 1 };
			int[] ys =
			{ 0, 0, 1, 2, height - 3, height - 2, height-1, height-1, height - 2, height - 3, 2, 1 };
			g.setColor(color);
			((Graphics2D)g).drawPolygon(xs, ys, xs.length);
			// Each one-pixel diagonal sits just outside a polygon corner step, filling the gap
			// between the stroke and the edge.
			g.setColor(halfColor);
			g.drawLine(0, 1, 1, 0);
			g.drawLine(width-2, 0, width-1, 1);
			g.drawLine(width-1, height-2, width-2, height-1);
			g.drawLine(1, height-1, 0, height-2);
		}
		else if (showRight)
		{
			// With only showRight set, both top corners are cut and both bottom corners stay
			// square.
			int[] xs =
			{ 2, width - 3, width - 2, width - 1, width - 1, 0, 0, 1 };
			int[] ys =
			{ 0, 0, 1, 2, height - 1, height - 1, 2, 1 };
			g.setColor(color);
			((Graphics2D)g).drawPolygon(xs, ys, xs.length);
		}
		else if(showLeft)
		{
			// With only showLeft set, the two bottom corners are cut and the top corners stay
			// square; when both flags are false nothing is drawn.
			int[] xs =
			{ 0, width - 1, width - 1, width - 1, width - 3, 2, 0, 0, 0 };
			int[] ys =
			{ 0, 0, 2, height - 3, height - 1, height - 1, height - 3, 2, 0 };
			g.setColor(color);
			((Graphics2D)g).drawPolygon(xs, ys, xs.length);
		}
	}
}
