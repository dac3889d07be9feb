/*
 * Declares one no-argument restore operation that implementing classes provide.
 */
package ru.jallezo.dc.core.util;

public interface Restoreable
{
  public void restore();
}
