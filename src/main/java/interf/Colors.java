package interf;

import java.awt.Color;

/**
 * Colours for the views.
 */
public class Colors {

	/**
	 * Returns gray where it reads on the background, and a light gray on a dark background.
	 */
	public static Color getSuitableFontGrayColorForBackground(Color gray, Color background) {
		// perceived brightness, 0 to 255
		double brightness = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
		if (brightness < 128) {
			return Color.lightGray;
		}
		return gray;
	}
}
