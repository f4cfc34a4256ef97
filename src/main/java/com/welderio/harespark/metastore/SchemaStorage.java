/*
 * Keeps each table's schema as a small text file on the Hadoop file system and manages the table's
 * data folder alongside it. The schema file lives at root/productName/metaFolderName/tableName and
 * holds five lines: table name, comma-joined column names, comma-joined data types, the schema
 * file URL and the data folder URL. describeSchema reads that file back and serves as the lookup
 * behind modify, drop and exists checks, where a null schema path means the table is unknown.
 * Creation must set both paths before writing the file, since the file records them.
 */
package com.welderio.harespark.metastore;

import com.welderio.harespark.bean.TableColumn;
import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.SysConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class SchemaStorage {

    private Configuration config;
    private SysConfig sysConfig;

    public SchemaStorage(Configuration config, SysConfig sysConfig) {
        try {
            this.config = config;
            this.sysConfig = sysConfig;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Order matters: createSchemaFolder sets the schema path and createDataFolder sets the data
     * path on tableInfo, and only then does createSchemaFile write both. An existing data folder
     * throws before any schema file is written, though the metadata folder may already have been
     * created.
     */
    public boolean saveSchema(TableInfo tableInfo) {
        try {
            boolean createSchemaFolder = createSchemaFolder(tableInfo);
            boolean createDataFolder = createDataFolder(tableInfo);
            boolean createSchemaFile = createSchemaFile(tableInfo);

            return createSchemaFolder && createDataFolder && createSchemaFile;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces only the schema file, deleting the old one first because createSchemaFile throws if
     * one exists. The stored schema and data paths are copied onto newTableInfo, so the caller
     * cannot relocate the table and the existing data stays in place.
     */
    public boolean modifyMetaData(TableInfo newTableInfo) {
        TableInfo tableInfo = describeSchema(newTableInfo.getTableName());
        if (tableInfo.getSchemaPath() != null) {
            String schemaPath = tableInfo.getSchemaPath();
            boolean isDropSchemaFile = dropFolderOrFile(schemaPath);
            newTableInfo.setSchemaPath(tableInfo.getSchemaPath());
            newTableInfo.setDataPath(tableInfo.getDataPath());
            boolean isCreateSchemaFile = createSchemaFile(newTableInfo);
            // The non-short-circuit & only combines two results that are already computed.
            return isDropSchemaFile & isCreateSchemaFile;

        } else {
            throw new RuntimeException("table is not found");
        }
    }

    /**
     * Reloads the table by name so the paths come from the stored file, not from the caller. The
     * data folder is removed recursively before the schema file.
     */
    public boolean dropSchemaAndData(TableInfo tableInfo) {
        tableInfo = describeSchema(tableInfo.getTableName());
        if (tableInfo.getSchemaPath() != null) {
            boolean isDeleteData = dropFolderOrFile(tableInfo.getDataPath());
            boolean isDeleteSchema = dropFolderOrFile(tableInfo.getSchemaPath());
            return isDeleteData && isDeleteSchema;
        } else {
            throw new RuntimeException("table is not found");
        }
    }

    /**
     * Checks only the schema path on the given object, so the answer means something only for a
     * TableInfo returned by describeSchema.
     */
    public boolean isExists(TableInfo tableInfo) {
        if (tableInfo.getSchemaPath() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * When no schema file exists, returns a TableInfo with just the name set and columns and both
     * paths left null. Otherwise the paths come back as the full URLs written by createSchemaFile.
     */
    public TableInfo describeSchema(String tableName) {
        try {
            TableInfo tableInfo = new TableInfo();
            tableInfo.setTableName(tableName);
            Path tableMetaPath = new Path(getMetaPathStr() + "/" + tableName);
            FileSystem fs = FileSystem.get(config);

            if (fs.exists(tableMetaPath)) {
                BufferedReader br = new BufferedReader(new InputStreamReader(fs.open(tableMetaPath)));
                // The read order must match the write order in createSchemaFile.
                String readTableName = br.readLine();
                String readColumnName = br.readLine();
                String readColumnDataType = br.readLine();
                String readMetaPath = br.readLine();
                String readDataPath = br.readLine();
                tableInfo.setTableName(readTableName);
                tableInfo.setColumns(convertTableColumns(readColumnName, readColumnDataType));
                tableInfo.setSchemaPath(readMetaPath);
                tableInfo.setDataPath(readDataPath);
            }

            return tableInfo;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean dropFolderOrFile(String dataPathStr) {
        try {
            FileSystem hdfsFileSystem = FileSystem.get(config);
            // A null path returns false instead of throwing, as for a table with no recorded data
            // path.
            if (dataPathStr == null) {
                return false;
            }
            Path dataPath = new Path(dataPathStr);
            return hdfsFileSystem.delete(dataPath, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    /**
     * String.split drops trailing empty strings, so a stored "id,name," yields [id, name]. Both
     * lists are indexed by the name count, so having fewer types than names throws.
     */
    private List<TableColumn> convertTableColumns(String columnName, String columnDataType) {
        List<TableColumn> tableColumnList = new ArrayList<TableColumn>();
        List<String> columnNames = Arrays.asList(columnName.split(","));
        List<String> columnDataTypes = Arrays.asList(columnDataType.split(","));

        for (int i = 0; i < columnNames.size(); i++) {
            TableColumn tableColumn = new TableColumn();
            tableColumn.setColumnName(columnNames.get(i));
            tableColumn.setDataType(columnDataTypes.get(i));
            tableColumnList.add(tableColumn);
        }

        return tableColumnList;
    }


    private boolean createSchemaFolder(TableInfo tableInfo) {
        try {
            String metaPathStr = getMetaPathStr();
            // Records the schema file path but creates only its parent metadata folder, since
            // createSchemaFile writes the file itself later.
            tableInfo.setSchemaPath(metaPathStr + "/" + tableInfo.getTableName());
            return createFolder(metaPathStr);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String getMetaPathStr() {

        return sysConfig.getHdfsDataRoot() + "/" + sysConfig.getProductName() + "/" + sysConfig.getMetaFolderName();
    }

    private boolean createDataFolder(TableInfo tableInfo) {
        try {
            // Data always goes under root/productName/data/tableName, whatever the metadata folder
            // name is.
            String dataPathStr = sysConfig.getHdfsDataRoot() + "/" + sysConfig.getProductName() + "/data/" + tableInfo.getTableName();
            tableInfo.setDataPath(dataPathStr);
            if (folderExists(dataPathStr)) {
                throw new RuntimeException("table is exists");
            }
            return createFolder(dataPathStr);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean createFolder(String folderPath) {
        try {
            FileSystem hdfsFileSystem = FileSystem.get(config);
            Path path = new Path(folderPath);
            return hdfsFileSystem.mkdirs(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean folderExists(String folderPath) {
        try {
            FileSystem hdfsFileSystem = FileSystem.get(config);
            Path path = new Path(folderPath);
            return hdfsFileSystem.exists(path);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private boolean createSchemaFile(TableInfo tableInfo) {
        BufferedWriter bufferedWriter = null;
        try {
            FileSystem hdfsFileSystem = FileSystem.get(config);
            Path schemaFilePath = new Path(tableInfo.getSchemaPath());
            if (hdfsFileSystem.exists(schemaFilePath)) {
                throw new RuntimeException("meta file is exists");
            } else {
                String columnName = "";
                String columnDataType = "";
                // Each name and type gets a trailing comma, and convertTableColumns relies on
                // split to drop it.
                for (int i = 0; i < tableInfo.getColumns().size(); i++) {
                    columnName += tableInfo.getColumns().get(i).getColumnName() + ",";
                    columnDataType += tableInfo.getColumns().get(i).getDataType() + ",";
                }

                bufferedWriter = new BufferedWriter(new OutputStreamWriter(hdfsFileSystem.create(schemaFilePath)));
                bufferedWriter.write(tableInfo.getTableName() + "\n");
                bufferedWriter.write(columnName + "\n");
                bufferedWriter.write(columnDataType + "\n");

                String hdfsServer = "";

                // Prefers fs.defaultFS and falls back to fs.default.name. If neither is set, the
                // paths are written unchanged.
                if (config.get("fs.defaultFS") != null) {
                    hdfsServer = config.get("fs.defaultFS");
                } else if (config.get("fs.default.name") != null) {
                    hdfsServer = config.get("fs.default.name");
                }

                bufferedWriter.write(getHDFSURLFilePath(hdfsServer, tableInfo.getSchemaPath()) + "\n");
                bufferedWriter.write(getHDFSURLFilePath(hdfsServer, tableInfo.getDataPath()) + "\n");

                // The writer is closed in finally after this value is returned, and that close is
                // when the buffered lines reach the file.
                return true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private String getHDFSURLFilePath(String hdfsServer, String filePath) {
        if (filePath.startsWith("hdfs://")) {
            return filePath;
        } else {
            return hdfsServer + filePath;
        }
    }
}
