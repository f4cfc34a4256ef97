/*
 * Converts a delimited text file into newline-separated JSON objects, pairing the i-th field of
 * each line with the i-th table column name. The result is written under the table's data folder
 * with the source file's name, and every value is written as a JSON string.
 */
package com.welderio.harespark.file;

import com.welderio.harespark.bean.TableColumn;
import com.welderio.harespark.bean.TableInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class JsonDataFormat {

    private Configuration config;

    public JsonDataFormat(Configuration config) {
        this.config = config;
    }

    /**
     * Unlike the CSV variant, it never overwrites, since an existing target throws, and it never
     * skips a header line. It returns whether the target exists after writing.
     */
    public boolean convertAndWriter(String srcFilePathStr, String separate, TableInfo tableInfo) throws Exception {
        BufferedReader br = null;
        BufferedWriter bw = null;
        FileSystem fs = FileSystem.get(config);
        Path srcFilePath = new Path(srcFilePathStr);
        br = new BufferedReader(new InputStreamReader(fs.open(srcFilePath)));

        Path dstFilePath = new Path(tableInfo.getDataPath() + "/" + srcFilePath.getName());
        if (fs.exists(dstFilePath)) {
            throw new RuntimeException("file is exists");
        }
        bw = new BufferedWriter(new OutputStreamWriter(fs.create(dstFilePath)));


        String line = null;
        List<TableColumn> columns = tableInfo.getColumns();
        while ((line = br.readLine()) != null) {
            bw.write(convertToJsonStr(columns, line, separate) + "\n");
        }

        bw.close();
        br.close();
        return fs.exists(dstFilePath);
    }

    protected String convertToJsonStr(List<TableColumn> columns, String dataLine, String fieldSeparate) {
        String jsonRecordResult = "{";
        String[] fieldValues = dataLine.split(Pattern.quote(fieldSeparate));
        for (int i = 0; i < fieldValues.length; i++) {
            // A line may have no more fields than the table has columns, or get(i) throws, while
            // fewer fields just leave the later columns out. Example: "1|bob" with columns id,name
            // gives {"id":"1","name":"bob"}.
            String columnName = columns.get(i).getColumnName();
            jsonRecordResult += "\"" + columnName + "\":\"" + fieldValues[i] + "\",";
        }
        return jsonRecordResult.substring(0, jsonRecordResult.length() - 1) + "}";
    }
}
