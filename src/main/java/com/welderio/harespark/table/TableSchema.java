/*
 * Passes each table-level request straight to SchemaStorage and returns its result unchanged:
 * create saves a schema, alter modifies metadata, drop calls dropSchemaAndData and describe looks
 * a table up by name. Each instance builds its own SchemaStorage from the configuration and
 * SysConfig given to the constructor.
 */
package com.welderio.harespark.table;

import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.SysConfig;
import com.welderio.harespark.metastore.SchemaStorage;

import org.apache.hadoop.conf.Configuration;

public class TableSchema {
    private SchemaStorage schemaStorage;

    public TableSchema(Configuration config,SysConfig sysConfig){
        schemaStorage=new SchemaStorage(config,sysConfig);
    }

    public boolean createTable(TableInfo tableInfo) {
        return schemaStorage.saveSchema(tableInfo);
    }

    public boolean alterTable(TableInfo tableInfo) {
        return schemaStorage.modifyMetaData(tableInfo);
    }

    public boolean isExists(TableInfo tableInfo) {
        return schemaStorage.isExists(tableInfo);
    }

    public boolean dropTable(TableInfo tableInfo) {
        return schemaStorage.dropSchemaAndData(tableInfo);
    }

    public TableInfo describeTable(String tableName) {
        return schemaStorage.describeSchema(tableName);
    }
}
