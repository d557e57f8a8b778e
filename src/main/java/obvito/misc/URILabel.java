/*
 * Label that shows its text as an HTML link and opens that text in the default browser when
 * pressed. setText stores the raw text as href and wraps it in an anchor, and getText strips that
 * wrapper again, so callers see the plain text.
 */
package obvito.misc;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JLabel;

/**
 * クリックでブラウザを開くリンクラベル
 */
public class URILabel extends JLabel implements Serializable {

    private String href;

    public URILabel() {
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                try {
                    // A text that is not a valid URI, or a failure to open the browser, is only
                    // logged.
                    Desktop.getDesktop().browse(new URI(href));
                } catch (URISyntaxException ex) {
                    Logger.getLogger(URILabel.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(URILabel.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        });
    }

    @Override
    public void setText(String text) {
        super.setText("<html><a href='" + text + "'>" + text + "</a>");
        this.href = text;
    }

    @Override
    public String getText() {
        String text = super.getText();
        // The prefix is quoted, since href may hold regex characters such as "?" or "+".
        text = text.replaceFirst(Pattern.quote("<html><a href='" + href + "'>"), "");
        // After setText("abc") the label holds "<html><a href='abc'>abc</a>"; the first step
        // removes the opening tag and this one removes the closing tag, leaving "abc".
        text = text.replaceFirst("</a>", "");

        return text;
    }
}
