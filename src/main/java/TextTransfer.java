import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Puts text on the system clipboard.
 */
public class TextTransfer {

	public void setClipboardContents(String text) {
		StringSelection ss = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
	}
}
