/*
 * Runs a conversion of one fixed RTF file, writing to standard output, with log level 5 and a
 * named option set loaded.
 */
package ru.jallezo.dc.tests;

import ru.jallezo.dc.rtf_to_xml.ConversionTask;

public class Test1_7
{

 public static void main (String[] args)
 {
  ConversionTask task = new ConversionTask(System.out);

  // блок с параметрами, меняемыми для запуска
  task.addPath("C:\\Documents and Settings\\user.EXAMPLE\\My documents\\rtf2xml\\samples\\draft.rtf");
  task.setLogLevel(5);
  task.context().loadOptions("fop-0.20.5");
  task.convert();
 }
}
