/*
 * Describes one table as describeTable reads it from its schema file: its name, its columns in
 * order, and where its schema and data live.
 */
package com.welderio.harespark.bean;

import java.util.List;

public class TableInfo {

    private String tableName;
    private List<TableColumn> columns;
    /**
     * A full file-system URI, such as the HDFS URI followed by
     * /warehouse/harespark/meta/described.
     */
    private String schemaPath;
    private String dataPath;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<TableColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<TableColumn> columns) {
        this.columns = columns;
    }

    public String getSchemaPath() {
        return schemaPath;
    }

    public void setSchemaPath(String schemaPath) {
        this.schemaPath = schemaPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }
}
