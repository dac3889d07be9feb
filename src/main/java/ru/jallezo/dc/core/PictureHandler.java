package ru.jallezo.dc.core;

import java.net.URL;

/**
 * What the parser tells a picture pool, and its plug-ins, of one picture.
 */
public interface PictureHandler extends ProcessLoggerFactory {
    public void info(String message);
    public void warning(String message);
    public void setPictureID(Object value);
    public Object getPictureID();
    public int get(int index);
    public void setURL(URL value);
    public URL getURL();
    public int getPictureType();
    public Object getContext();
    public void pictureWasChanged();
}
