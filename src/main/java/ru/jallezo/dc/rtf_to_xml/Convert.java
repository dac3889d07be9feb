/*
 * Command-line entry point that turns the arguments into settings on a ConversionTask and then
 * runs it. Arguments without a leading dash are input paths, and single-letter options map to task
 * setters. -s, -d and -o take the next argument, -v followed by a number sets the log level, and
 * anything else goes to the context's parseOption. Any setup failure is raised as an
 * NSDCException, printed to standard output, and ends the program before any conversion starts.
 */
package ru.jallezo.dc.rtf_to_xml;

import ru.jallezo.dc.core.NSDCException;

/**
 * RTF TO XML - the command line application class.
 *
 * @see     ConversionTask
 */
public class Convert {
    ///////////////////////////////////////////////////////////////////////////
    //
    public static final String VERSION = "5.4";

    /**
     * Constructs RTF TO XML.
     */
    private Convert() {
    }


    /**
     * Command line interface for the RTF TO XML application.<p>
     * <code>
     * Usage:  java Convert [&lt;options&gt;] &lt;rtf_file(s)&gt;<br/>
     * Available common options:<br/>
     *   -h, --help     print the help<br/>
     *   -i             output with indents<br/>
     *   -u             use user preferences<br/>
     *   -r             recurse into directories<br/>
     *   -S             skip existing files<br/>
     *   -E             stop on errors<br/>
     *   -s &lt;dir&gt;     the source directory<br/>
     *   -d &lt;dir&gt;     the destination directory<br/>
     *   -o &lt;options&gt; read options from the &lt;options&gt; file<br/>
     *   -v#            the level of logging (v0 to v5)<br/>
     * </code>
     * @param args  command line arguments
     */
    public static void main(String[] args) {
        // Left unassigned here; every path that reaches task.convert() has passed the assignment
        // below, because the other exits return.
        ConversionTask task;
        // option keeps the last option without its leading dash, so the IndexOutOfBoundsException
        // handler can name the option that lacks its parameter.
        String         option = null;

        try {
            // With no arguments only the help is printed and no task is created.
            if (args.length == 0) {
                help();
                return;
            }
            task = new ConversionTask(System.out);

            try {
                for (int i = 0; i < args.length; i++) {
                    if (!args[i].startsWith("-"))
                        task.addPath(args[i]);
                    else {
                        // Only one dash is stripped, so --help arrives as "-help" and is matched
                        // in that form below.
                        option = args[i].substring(1);

                        if (option.equals("h") || option.equals("-help")) {
                            help();
                            return;
                        }

                        // One-letter options are handled by the switch; an unknown letter reaches
                        // incorrectOption, which throws, so it never falls through to parseOption.
                        if (option.length() == 1)
                            switch (option.charAt(0)) {
                                case 'i':
                                    task.outputWithIndents();
                                    continue;

                                case 'r':
                                    task.useRecursion();
                                    continue;

                                case 's':
                                    // The pre-increment consumes the following argument as the
                                    // value; when there is none, the array access throws and the
                                    // outer handler names the option.
                                    task.setSourcePath(args[++i]);
                                    continue;

                                case 'd':
                                    task.setDestinationPath(args[++i]);
                                    continue;

                                case 'E':
                                    task.stopOnErrors();
                                    continue;

                                case 'S':
                                    task.skipExistingFiles();
                                    continue;

                                case 'u':
                                    task.context().loadUserPreferences();
                                    continue;

                                case 'o':
                                    task.context().loadOptions(args[++i]);
                                    continue;

                                default:
                                    incorrectOption(option);
                            }
                        else if (option.startsWith("v")) {
                            // Example: "-v3" sets level 3, while "-vx" fails to parse, the
                            // exception is swallowed, and "vx" is offered to parseOption instead.
                            try {
                                task.setLogLevel(Integer.parseInt(option.substring(1)));
                                continue;
                            }
                            catch (NumberFormatException x) {}
                        }

                        // Covers the -option:value form; a false result means the context does not
                        // know the option.
                        if (!task.context().parseOption(option))
                            incorrectOption(option);
                    }
                }

            }
            catch (IndexOutOfBoundsException x) {
                // Turns the out-of-range access from a missing option value into the same error
                // type the other setup errors use.
                throw new NSDCException("Missed parameter after -" + option);
            }
        }
        catch (NSDCException x) {
            System.out.println("Cannot prepare the conversion task by the following reason:");
            System.out.println(x.getMessage());
            return;
        }

        // The boolean result is ignored, so a failed conversion still ends main normally.
        task.convert();
    }



    ///////////////////////////////////////////////////////////////////////////
    //
    private static void help() {
        System.out.println("Jallezo RTF to XSL FO converter (v. " + VERSION + ")");
        System.out.println("Usage: java " + Convert.class.getName() + " [<options>] <rtf_file(s)>");

        System.out.println("Common options:");
        System.out.println("  -h, --help        print this info");
        System.out.println("  -i                output with indents");
        System.out.println("  -u                use user preferences");
        System.out.println("  -r                recurse into directories");
        System.out.println("  -S                skip (don't overwrite) existing files");
        System.out.println("  -E                stop on errors");
        System.out.println("  -s <directory>    set a source directory");
        System.out.println("  -d <directory>    set a destination directory");
        System.out.println("  -o <options-file> read options from the <options-file>");

        // These level descriptions are text only; the number itself is passed unchanged to
        // setLogLevel.
        System.out.println("  -v#               a level of logging (from 0 to 5):");
        System.out.println("                    v0 no logging, v1 info logging,");
        System.out.println("                    v2 silent normal logging, v3 normal logging,");
        System.out.println("                    v4 silent full logging, v5 full logging");

        System.out.println("\nOther options are specified in the form:");
        System.out.println("  -<option>:<value> set a <value> for the <option>.");
        System.out.println("                    If \":<value>\" is omitted, \"true\" supposed");
        System.out.println("See \"/conf/nsdc.properties\" for more details.");
    }



    private static void incorrectOption(String option) {
        // Always throws, so the caller's loop never goes on past an incorrect option.
        throw new NSDCException("Incorrect option '-" + option + "'");
    }
}
