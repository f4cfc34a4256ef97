/*
 * Entry point for a table's data files. uploadDataFile looks up the table through TableSchema and
 * hands the source file to CSVDataFormat, which takes its target folder from the returned
 * TableInfo, while deleteDataFile removes a single file.
 */
package com.welderio.harespark.file;

import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.SysConfig;
import com.welderio.harespark.table.TableSchema;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class TableFileOperation {

    private Configuration config;
    private SysConfig sysConfig;

    public TableFileOperation(Configuration config, SysConfig sysConfig) {
        this.config = config;
        this.sysConfig = sysConfig;
    }

    /**
     * The operator and skipHeader flags pass through to CSVDataFormat unchanged.
     */
    public boolean uploadDataFile(String srcFilePath, String separate, String tableName, boolean skipHeader, String operator) throws Exception {
        CSVDataFormat uploadCsvFormat = new CSVDataFormat(config);
        TableSchema schema = new TableSchema(config, sysConfig);
        TableInfo tableInfo = schema.describeTable(tableName);
        return uploadCsvFormat.convertAndWriter(srcFilePath, separate, tableInfo, skipHeader, operator);
    }

    /**
     * Deletes non-recursively, so a non-empty directory is not removed. A missing path throws
     * instead of returning false.
     */
    public boolean deleteDataFile(String filePathStr) throws Exception {
        FileSystem fs = FileSystem.get(config);

        Path filePath = new Path(filePathStr);

        if (fs.exists(filePath)) {
            return fs.delete(filePath, false);
        }
        throw new RuntimeException("file is not exists");
    }
}
