/*
 * Replaces the arrow button of a combo box. A ColorArrowUI built directly draws a south-pointing
 * BasicArrowButton in grey and light grey. The static createUI factory instead returns the nested
 * UI, whose arrow is a CustomArrow.
 */
package gui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class ColorArrowUI extends BasicComboBoxUI {

    public static ComboBoxUI createUI(JComponent c) {
        return new CustomArrowComboBoxUI();
    }

    @Override
    protected JButton createArrowButton() {
        return new BasicArrowButton(BasicArrowButton.SOUTH, new Color(141, 141, 142), new Color(239, 239, 239), new Color(141, 141, 142), new Color(239, 239, 239));
    }

    static class CustomArrowComboBoxUI extends BasicComboBoxUI {

        /**
         * Set each time the arrow button is built, so it points to the CustomArrow currently
         * installed in this UI.
         */
        CustomArrow arrow;

        @Override
        protected JButton createArrowButton() {
            arrow = new CustomArrow(BasicArrowButton.SOUTH);
            return arrow;
        }
    }
}
