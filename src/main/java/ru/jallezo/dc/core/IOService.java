/*
 * Static helpers that turn path strings into file paths: replacing or adding an extension,
 * resolving a path against an optional home directory to its canonical form, finding a directory
 * through the class loader, stripping a "file:" prefix, creating directories, loading properties
 * and opening output files. Lookups report failure by returning null rather than throwing;
 * findHomePath is the exception and throws NSDCException. The single-argument findFile is the
 * existence check that the other lookups fall back to.
 */
package ru.jallezo.dc.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * Упрощённый набор файлового сервиса
 */
public final class IOService {

    private IOService() {
    }

    /**
     * Replaces the extension of the last path component with ext, or appends ext if that component
     * has no dot, so a dot in a directory name is ignored. Example: "a.b/c.xml" with ".html" gives
     * name "c.xml" and index 1, so 5-1=4 characters are cut, leaving "a.b/c" plus ".html".
     */
    public static String createPath(String path, String ext) {
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return (index == -1 ? path : path.substring(0, path.length() - (name.length() - index))) + ext;
    }

    /**
     * ext must include its dot, since it is compared with the text from the last dot onward,
     * ignoring case. Example: "doc" with ".opt" gives "doc.opt", while "doc.OPT" is returned
     * unchanged.
     */
    public static String appendExtension(String path, String ext) {
        int index = path.lastIndexOf('.');
        return index == -1 || !path.substring(index).equalsIgnoreCase(ext)
                ? path + ext
                : path;
    }

    /**
     * Returns the extension without its dot, or "" when the file name has no dot.
     */
    public static String getExtension(String path) {
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index == -1 ? "" : name.substring(index + 1);
    }

    /**
     * Returns null both when nothing exists at the path and when the canonical path cannot be
     * computed.
     */
    public static String findFile(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        try {
            return file.getCanonicalPath();
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * Search order: a "file:" path is resolved on its own, ignoring home; with no home the path is
     * used as given; a path starting with "/" is tried under home first and then as an absolute
     * path; any other path is tried against the working directory first and then under home.
     */
    public static String findFile(String home_path, String path) {
        String the_path;
        if (path.startsWith("file:"))
            the_path = IOService.findFile(removeFileProtocol(path));
        else if (home_path == null)
            the_path = IOService.findFile(path);
        else if (path.startsWith("/")) {
            the_path = IOService.findFile(home_path + path);
            if (the_path == null)
                the_path = IOService.findFile(path);
        } else if ((the_path = IOService.findFile(path)) == null)
            the_path = IOService.findFile(home_path + "/" + path);

        return the_path;
    }

    /// not URLEncoded !
    public static String findFileInResources(String path) {
        if (!path.startsWith("/")) path = "/" + path;
        try {
            try {
                // String is a bootstrap class, so Class.getResource delegates to the system class
                // loader and searches the class path. A missing resource yields null, and its
                // toString throws, which returns null here.
                path = URLDecoder.decode(path.getClass().getResource(path).toString());
            } catch (Exception e) {
                return null;
            }
            // Only resources stored as plain files resolve; a resource inside a jar gives a
            // non-"file:" URL and null.
            if (!path.startsWith("file:")) return null;
            else try {
                return new File(removeFileProtocol(path)).getCanonicalPath();
            } catch (IOException e) {
            }
        } catch (NullPointerException ignore) {
        }
        return null;
    }

    /**
     * The system property wins; without it the first class path directory, found as the resource
     * "/.", is used.
     */
    public static String findHomePath(String propertyName) {
        String path = System.getProperty(propertyName);
        if (path == null)
            path = IOService.findFileInResources("/.");
        else
            path = IOService.findFile(null, path);
        if (path == null)
            throw new NSDCException("Undefined home path.\nIt must be specified as a value of '" + propertyName
                    + "' system property\n" + "or as the first path in the CLASSPATH list");
        else if (!new File(path).isDirectory())
            throw new NSDCException("The home path \"" + path + "\" is not a directory path");
        return path;
    }

    public static String removeFileProtocol(String fullpath) {
        return removeFileProtocol(fullpath, true);
    }

    /**
     * Drops the 5-character "file:" prefix. A following leading slash is kept only when
     * should_exists is true and the slashed path names an existing absolute file; otherwise it is
     * removed, so "file:/C:/x" becomes "C:/x".
     */
    public static String removeFileProtocol(String fullpath, boolean should_exists) {
        if (!fullpath.startsWith("file:")) return fullpath;
        fullpath = fullpath.substring(5);
        if (!fullpath.startsWith("/")) return fullpath;
        if (!should_exists) return fullpath.substring(1);
        File file = new File(fullpath);
        return file.isAbsolute() && file.exists() ? fullpath : fullpath.substring(1);
    }

    /// создані директорию и всех директори выше, если это нужно
    public static boolean createDirectory(String path) {
        // Returns true whenever the directory exists afterwards, including when it already
        // existed.
        File file = new File(path);
        file.mkdirs();
        return file.isDirectory();
    }

    public static final Properties loadPropertiesFrom(String path) {
        return loadPropertiesFrom(new File(path));
    }

    /**
     * Any IOException, including a missing file, yields null; the stream is closed by the
     * try-with-resources block.
     */
    public static Properties loadPropertiesFrom(File file) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return loadPropertiesFrom(in);
        } catch (IOException ignore) {
        }
        return null;
    }

    /**
     * The caller owns the stream; it is not closed here.
     */
    public static Properties loadPropertiesFrom(InputStream in) {
        try {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException ignore) {
        }
        return null;
    }

    public static OutputStream openForWriting(String path) throws IOException {
        try {
            // getParentFile is null for a bare file name; the resulting NullPointerException is
            // swallowed and the file is opened relative to the working directory.
            new File(path).getParentFile().mkdirs();
        } catch (NullPointerException ignore) {
        }
        return new FileOutputStream(path);
    }

    public static final void closeOut(OutputStream out) {
        try {
            out.close();
        } catch (IOException not_important) {
        }
    }
}
