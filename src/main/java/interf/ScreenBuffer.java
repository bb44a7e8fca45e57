package interf;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * An offscreen image of a component, drawn once and then copied to the screen.
 */
public class ScreenBuffer {

	private final Component component;

	private BufferedImage image;

	public ScreenBuffer(Component component) {
		this.component = component;
	}

	/**
	 * Makes the image match the component's current size and blanks it.
	 */
	public void clear() {
		this.image = new BufferedImage(Math.max(1, this.component.getWidth()), Math.max(1, this.component.getHeight()), BufferedImage.TYPE_INT_ARGB);
	}

	public Graphics2D getGraphics() {
		return this.image.createGraphics();
	}

	public Image getImage() {
		return this.image;
	}
}
