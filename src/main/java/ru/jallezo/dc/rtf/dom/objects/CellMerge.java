package ru.jallezo.dc.rtf.dom.objects;

/**
 * SSTable described rows are to merge with the rows on
 * the top.
 */
public interface CellMerge
{
    /**
     * SSTable described rows are NOT to merge with the tables on
     * the top (or was NO such tables).
     */
    static final byte NONE = 0;
    /**
     * SSTable described rows are to merge with the rows on
     * the top (or was NO such tables) and it is started from here.
     */
    static final byte START = 1;
    /**
     * SSTable described rows are to merge with the rows on
     * the top (or was NO such tables) and it is ended here.
     */
    static final byte CONTINUE = 2;
}
