import ij.IJ;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Shows an image resource that is packed at the root of the plugin jar, at its own size.
 */
public class PictureBox extends Canvas {
	private static final long serialVersionUID = 1L;
	private Image kep;

	public PictureBox(String name) {
		try {
			kep = ImageIO.read(getClass().getResource("/" + name));
		} catch (IOException e) {
			IJ.error(e.getMessage());
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(kep.getWidth(null), kep.getHeight(null));
	}

	public void paint(Graphics g) {
		g.drawImage(kep, 0, 0, this);
	}
}
