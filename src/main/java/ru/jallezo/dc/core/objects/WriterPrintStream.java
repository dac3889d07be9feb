package ru.jallezo.dc.core.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;

/**
 * A PrintStream whose text goes to a Writer. The bytes are decoded on each flush, which println
 * does.
 */
public class WriterPrintStream extends PrintStream {

    public WriterPrintStream(final Writer writer) {
        super(new OutputStream() {
            private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            public void write(int b) {
                buffer.write(b);
            }

            public void flush() throws IOException {
                writer.write(buffer.toString());
                buffer.reset();
                writer.flush();
            }

            public void close() throws IOException {
                flush();
                writer.close();
            }
        }, true);
    }
}
