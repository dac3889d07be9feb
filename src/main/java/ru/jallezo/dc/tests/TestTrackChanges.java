/*
 * Converts one fixed RTF file to standard output at log level 5, with a named option set and
 * track-changes turned on.
 */
package ru.jallezo.dc.tests;

import ru.jallezo.dc.rtf_to_xml.ConversionTask;

public class TestTrackChanges
{

 public static void main (String[] args)
 {
  ConversionTask task = new ConversionTask(System.out);

  // блок с параметрами, меняемыми для запуска
  task.addPath("C:\\Java\\rtf2xml\\examples\\track changes\\track changes.rtf");
  task.setLogLevel(5);
  task.context().loadOptions("fop-0.20.5");
  task.context().setOption("track-changes", "true");

  task.convert();
 }
}
