/*
 * One column of a table's schema: its name and its type as text, such as age and int.
 */
package com.welderio.harespark.bean;

public class TableColumn {

    private String columnName;
    private String dataType;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
