package com.melriren.transfer.app;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes the contacts CSV: one line per row, each field in double quotes, fields separated by
 * commas.
 */
public class CSVWriter {

    /**
     * The column names form a single field, so that reading the file back skips this line as it
     * skips any line of fewer than two fields.
     */
    private static final String COLUMN_NAMES = "Name/Number";

    private PrintWriter writer;

    public CSVWriter(Writer writer) {
        this.writer = new PrintWriter(writer);
    }

    public void writeColumnNames() {
        writeNext(new String[]{COLUMN_NAMES});
    }

    public void writeNext(String[] row) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < row.length; i++) {
            if (i > 0) {
                line.append(',');
            }
            line.append('"').append(row[i]).append('"');
        }
        writer.println(line);
    }

    public void close() throws IOException {
        writer.close();
        if (writer.checkError()) {
            throw new IOException("The contacts CSV could not be written");
        }
    }
}
