/*
 * Copies a delimited text file on the Hadoop file system into a table's data folder, rewriting
 * each line as a CSV record with every field wrapped in double quotes. The target file keeps the
 * source file's name under the table's data path, and the existing-file check runs before anything
 * is written.
 */
package com.welderio.harespark.file;

import com.welderio.harespark.bean.TableColumn;
import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class CSVDataFormat {

    private Configuration config;

    public CSVDataFormat(Configuration config) {
        this.config = config;
    }

    /**
     * Reads the source line by line, optionally drops its first line, and writes each converted
     * line followed by "\n". It returns whether the target exists once both streams are closed. An
     * existing target throws unless operator equals "replace", in which case create overwrites it.
     */
    public boolean convertAndWriter(String srcFilePathStr, String separate, TableInfo tableInfo, boolean skipHeader, String operator) throws Exception {
        BufferedReader br = null;
        BufferedWriter bw = null;
        FileSystem fs = FileSystem.get(config);
        Path srcFilePath = new Path(srcFilePathStr);
        br = new BufferedReader(new InputStreamReader(fs.open(srcFilePath)));

        Path dstFilePath = new Path(tableInfo.getDataPath() + "/" + srcFilePath.getName());

        if (fs.exists(dstFilePath) && !operator.equals(Constants.UPLOADOPERATORREPLACE)) {
            throw new RuntimeException(dstFilePath + " already exists");
        }
        bw = new BufferedWriter(new OutputStreamWriter(fs.create(dstFilePath)));


        String line = null;
        List<TableColumn> columns = tableInfo.getColumns();
        if (skipHeader) {
            br.readLine();
        }
        while ((line = br.readLine()) != null) {
            bw.write(convertToCSVStr(columns, line, separate) + "\n");
        }

        bw.close();
        br.close();
        return fs.exists(dstFilePath);
    }

    protected String convertToCSVStr(List<TableColumn> columns, String dataLine, String fieldSeparate) {
        String csvRecordResult = "";
        // Pattern.quote makes the separator literal, so "|" splits on the pipe instead of acting
        // as regex alternation, and split drops trailing empty fields. Example: "a|b" becomes
        // "\"a\",\"b\"".
        String[] fieldValues = dataLine.split(Pattern.quote(fieldSeparate));
        for (int i = 0; i < fieldValues.length; i++) {
            csvRecordResult += "\"" + fieldValues[i] + "\"" + Constants.CSVFILESEPARATOR;

        }
        // Drops the final separator. An empty line still yields one field, giving "\"\"".
        return csvRecordResult.substring(0, csvRecordResult.length() - 1);
    }
}
