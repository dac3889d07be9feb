package ru.jallezo.dc.rtf_to_xml.gui;

import javax.swing.JFrame;

public class MainFrame extends JFrame {
}
