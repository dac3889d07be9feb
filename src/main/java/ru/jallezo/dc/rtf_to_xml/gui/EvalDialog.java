/*
 * Modal, fixed-size dialog that shows an HTML page loaded from a resource beside this class, with
 * OK and Exit buttons beneath it. Activated hyperlinks in the page are handed to the Windows shell
 * start command; on other systems nothing happens. Exit ends the whole JVM and OK just hides the
 * dialog. If building the content throws, the stack trace is printed and the dialog is still sized
 * and placed, but without its content.
 */
package ru.jallezo.dc.rtf_to_xml.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import ru.jallezo.dc.core.swing.JService;

public class EvalDialog extends JDialog implements HyperlinkListener,ActionListener {
    
    private JEditorPane editor;
    private JButton ok=null;
    
    public EvalDialog(Frame owner) {
        super(owner,"RTF TO XML - Evaluation version",true);
        
        URL url=null;
        
        try  {
            // The path is relative, so the page is looked up beside this class's package.
            url = getClass().getResource("resources/eval.html");
            editor=new JEditorPane(url);
            editor.setEditable(false);
            editor.setBackground(getContentPane().getBackground());
            // A style of 0 is Font.PLAIN.
            editor.setFont(new Font("SansSerif",0,13));
            editor.addHyperlinkListener(this);
            
            JScrollPane scroller=new JScrollPane();
            JViewport vp=scroller.getViewport();
            vp.add(editor);
            
            JPanel bottom=new JPanel(new FlowLayout(FlowLayout.CENTER,4,4));
            ok=JService.addButton(bottom,"OK","ok",this,true,false);
            JService.addButton(bottom,"Exit","exit",this,true,false);
            
            Container contentPane=getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(scroller,BorderLayout.CENTER);
            contentPane.add(bottom,BorderLayout.SOUTH);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        setResizable(false);
        setSize(490,380);
        setLocationRelativeTo(owner);
    }
    
    /**
     * Null when building the content failed before the buttons were created.
     */
    public final JButton getOKButton() {
        return ok;
    }
    
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType()==javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
            final String link=e.getURL().toString();
            if (link!="") {
                try {
                    final String os=System.getProperty("os.name");
                    String osexec="";
                    // NT-family versions run links through cmd.exe, other Windows versions through
                    // command.com, and any other system returns without opening the link.
                    if (os.startsWith("Windows 2000") || os.startsWith("Windows NT") || os.startsWith("Windows XP")) {
                        osexec="cmd.exe";
                    } else if (os.startsWith("Windows")) { // win9?
                        osexec="command.com";
                    } else {
                        return;
                    }
                    // The start command with /C hands the link to whatever program the shell
                    // associates with it and returns.
                    Runtime.getRuntime().exec(new String[] {osexec,"/C","\"start "+link+"\""});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                
            }
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        // Exit ends the application; any other command, in practice OK, only hides the dialog.
        if (e.getActionCommand().equals("exit")) {
            System.exit(0);
        } else {
            hide();
        }
    }
    
}
