/*
 * Prints a marker line, then converts one fixed RTF file to standard output with log level 5 and a
 * named option set.
 */
package ru.jallezo.dc.tests;

import ru.jallezo.dc.rtf_to_xml.ConversionTask;

public class TestWatermarks
{
 public static void main (String [] args)
 {
  System.out.println("erterw");

  ConversionTask task = new ConversionTask(System.out);

  // блок с параметрами, меняемыми для запуска
  task.addPath("C:\\Java\\rtf2xml\\examples\\watermark\\test.rtf");
  task.setLogLevel(5);
  task.context().loadOptions("fop-0.20.4");

  task.convert();
 }
}
