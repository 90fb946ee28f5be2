/*
 * Paints a password field's background as a filled shape with softened corners, choosing the shape
 * by a flag set at construction. Unlike the plain text field version, it starts from the
 * component's own background color.
 */
package gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.plaf.basic.BasicPasswordFieldUI;

public class RoundPassFieldUI extends BasicPasswordFieldUI
{
	boolean alternate = false;

	public RoundPassFieldUI()
	{
	}

	public RoundPassFieldUI(boolean alter)
	{
		alternate = alter;
	}

	@Override
	protected void paintBackground(Graphics g)
	{
		g.setColor(getComponent().getBackground());
		Graphics2D g2 = (Graphics2D) g;
		if (!alternate)
		{
			// The two checks run in order, so a field that is both non-editable and disabled gets
			// the darker disabled gray.
			if (!this.getComponent().isEditable())
				g2.setColor(new Color(248, 248, 248));
			if (!this.getComponent().isEnabled())
				g2.setColor(new Color(228, 228, 228));
			g2.fill(new RoundRectangle2D.Double(0, 0, this.getComponent()
					.getWidth() - 1, this.getComponent().getHeight() - 1, 3, 3));
		} else
		{
			// Alternate shape keeps the component background; it is shifted down one pixel, with
			// the left corners cut and the right edge square.
			g2.translate(0, 1);
			int width = this.getComponent().getWidth() - 1;
			int height = this.getComponent().getHeight() - 1;
			int[] xs =
			{ 2, width - 1, width - 1, 2, 0, 0, 2 };
			g2.fillPolygon(xs, new int[]
			{ 0, 0, height - 1, height - 1, height - 3, 2, 0 }, xs.length);

		}
	}
}
