/*
 * Shows a modal About dialog whose HTML text is read from a classpath resource, with markers
 * replaced by the running JVM's home directory and version. An OK button hides the dialog. Links
 * clicked in the text are handed to the Windows shell.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AboutDialog extends JDialog implements HyperlinkListener,ActionListener {

    private JEditorPane         editor;

    /**
     * Reads resources/about.html relative to this class and joins its lines with no line breaks.
     * On any failure the stack trace is printed and sInFile is returned as it stands: null if
     * reading never began, or the text built so far.
     */
    private String getAbout() {
        URL url=null;
        String sInFile= null;
        try  {
            url = getClass().getResource("resources/about.html");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String aLine = null;
            sInFile = "";
            do {
                aLine = in.readLine();
                if (aLine == null) break;
                sInFile += aLine;
            } while (aLine != null);
            in.close();
            String sJavaVersion = System.getProperty("java.version");
            String sJavaHome = System.getProperty("java.home");
            // The text is cut around the home marker, and sSplit[0], the home path and sSplit[1]
            // are joined, so the home path takes the first marker's place. With no marker there is
            // a single piece, which is kept as it is.
            String sSplit[] = sInFile.split("@java.home@");
            if (sSplit.length > 1) {
                sInFile = sSplit[0] + sJavaHome + sSplit[1];
            } else {
                sInFile = sSplit[0];
            }
            // replaceAll replaces every version marker, whereas the join above handles only the
            // first home marker.
            sInFile = sInFile.replaceAll("@java.version@",sJavaVersion);
            
        } catch  (Exception e) {
            e.printStackTrace();
        }
        return sInFile;
    }

    public AboutDialog(Frame owner) {
        // The dialog is modal, so showing it blocks the caller until it is hidden.
        super(owner,"About RTF TO XML",true);

        // Any failure while building the content is printed, and the dialog is still sized and
        // placed.
        try {
            editor=new JEditorPane("text/html", getAbout());
            editor.setEditable(false);
            // The pane takes the content pane's background, so the HTML shows on the dialog colour
            // and not on a white box.
            editor.setBackground(getContentPane().getBackground());
            editor.setFont(new Font("SansSerif",Font.PLAIN,13));
            editor.addHyperlinkListener(this);

            JScrollPane scroller=new JScrollPane();
            JViewport vp=scroller.getViewport();
            vp.add(editor);

            // The bottom row is a three-cell grid: an empty label, the centred OK button, and
            // another empty label. This keeps the button in the middle third of the row.
            JPanel bottom=new JPanel(new GridLayout(1,3,4,4));
            final JButton ok=new JButton("OK");
            // The button does not take focus when it is clicked with the mouse.
            ok.setRequestFocusEnabled(false);
            ok.addActionListener(this);
            final JLabel label=new JLabel("",SwingConstants.LEFT);
            bottom.add(label);

            final Box okPanel=Box.createHorizontalBox();
            okPanel.add(Box.createHorizontalGlue());
            okPanel.add(ok);
            okPanel.add(Box.createHorizontalGlue());
            bottom.add(okPanel);
            bottom.add(new JLabel());

            Container contentPane=getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(scroller,BorderLayout.CENTER);
            contentPane.add(bottom,BorderLayout.SOUTH);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The size is fixed at 420 by 320 pixels, whether or not the content was built.
        setResizable(false);
        setSize(420,320);
        setLocationRelativeTo(owner);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only activated links are opened. They go through the Windows "start" command, via
        // cmd.exe or command.com depending on os.name. On other systems the click does nothing.
        if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
            String link=e.getURL().toString();
            if (link!="") {
                try {
                    String os=System.getProperty("os.name");
                    String osexec="";
                    if (os.startsWith("Windows 2000") || os.startsWith("Windows NT") || os.startsWith("Windows XP")) {
                        osexec="cmd.exe";
                    } else if (os.startsWith("Windows")) { // win9?
                        osexec="command.com";
                    } else {
                        return;
                    }
                    // With /C the shell runs the single start command and then exits.
                    Runtime.getRuntime().exec(new String[] {osexec,"/C","\"start "+link+"\""});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The dialog is only hidden, so the same instance can be shown again.
        hide();
    }

}
