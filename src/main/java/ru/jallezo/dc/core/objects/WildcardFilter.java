package ru.jallezo.dc.core.objects;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names match a mask, such as "*.rtf": '*' stands for any characters and
 * '?' for one. Case is ignored, and "*.*" also matches names without a dot.
 */
public class WildcardFilter implements FilenameFilter {
    private String mask;

    public WildcardFilter(String mask) {
        this.mask = mask;
    }

    public final String mask() {
        return mask;
    }

    public boolean accept(File f) {
        return f.isFile() && matches(f.getName());
    }

    public boolean accept(File dir, String name) {
        return accept(new File(dir, name));
    }

    private boolean matches(String name) {
        String m = mask.equals("*.*") ? "*" : mask;
        return matches(m.toLowerCase(), 0, name.toLowerCase(), 0);
    }

    private static boolean matches(String m, int i, String s, int j) {
        for (; i < m.length(); i++, j++) {
            char c = m.charAt(i);
            if (c == '*') {
                for (int k = j; k <= s.length(); k++)
                    if (matches(m, i + 1, s, k)) return true;
                return false;
            }
            if (j == s.length() || c != '?' && c != s.charAt(j)) return false;
        }
        return j == s.length();
    }
}
