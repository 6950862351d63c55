import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel with a frame drawn around its components and its title written into the frame's top
 * edge. The insets keep the components clear of the frame and the title.
 */
public class TitledPanel extends Panel {
	private static final long serialVersionUID = 1L;
	private String title;

	public TitledPanel(String title) {
		this.title = title;
	}

	public Insets getInsets() {
		return new Insets(18, 8, 8, 8);
	}

	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		int middle = fm.getHeight()/2;
		g.setColor(Color.GRAY);
		g.drawRect(2, middle, getWidth()-5, getHeight()-middle-3);
		// The title covers the frame line behind it.
		g.clearRect(10, 0, fm.stringWidth(title), fm.getHeight());
		g.setColor(Color.BLACK);
		g.drawString(title, 10, fm.getAscent());
		super.paint(g);
	}
}
