/*
 * Builds one preview page of a table's stored data. It lists every file in the data folder,
 * streams their lines as one continuous sequence, and returns the column header followed by the
 * lines that fall in the requested page. Each kept line has its double quotes stripped and is
 * padded or cut to the table's column count.
 */
package com.welderio.harespark.file;

import com.welderio.harespark.bean.TableColumn;
import com.welderio.harespark.bean.TableInfo;
import com.welderio.harespark.common.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ScanCSVData {
    private Configuration config;

    public ScanCSVData(Configuration config) {
        this.config = config;
    }

    /**
     * Pages are 1-based and counted across all files in listing order. The header is always the
     * first entry, and a pageNumber of zero or less returns only the header.
     */
    public List<String> readFileContent(TableInfo tableInfo, int pageNumber, int limit) {
        try {
            String dataPath = tableInfo.getDataPath();
            List<String> filePathList = getFileList(dataPath);
            FileSystem fs = FileSystem.get(config);

            List<String> resultList = new ArrayList<String>();

            resultList.add(getHeader(tableInfo));

            // The column count comes from the header, so it equals the number of columns as long
            // as no column name contains a comma.
            int columnSize = getHeader(tableInfo).split(Constants.CSVFILESEPARATOR).length;

            int stop = pageNumber * limit;
            int start = stop - limit + 1;
            if (pageNumber > 0) {
                // One counter is shared by all files, so a page can span a file boundary.
                int i = 1;
                for (String filePath : filePathList) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new InputStreamReader(fs.open(new Path(filePath))));
                        String readLine = null;
                        while ((readLine = br.readLine()) != null) {
                            if (i >= start && i <= stop) {
                                resultList.add(getData(
                                        readLine.replaceAll("\"", ""),
                                        columnSize));
                            }
                            i++;
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    } finally {
                        br.close();
                    }
                }

            }
            return resultList;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected List<String> getFileList(String dataPath) {

        try {
            List<String> files = new ArrayList<String>();

            FileSystem fs = FileSystem.get(config);
            // Lists only the direct entries of the data folder and returns them as full path
            // strings.
            FileStatus[] fileStatus = fs.listStatus(new Path(dataPath));
            for (FileStatus f : fileStatus) {
                files.add(f.getPath().toString());
            }
            return files;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String getHeader(TableInfo tableInfo) {
        List<TableColumn> tableColumns = tableInfo.getColumns();
        String header = "";
        for (TableColumn tableColumn : tableColumns) {
            header += tableColumn.getColumnName() + ",";
        }

        // Requires at least one column, because with none, substring(0, -1) throws.
        return header.substring(0, header.length() - 1);
    }

    /**
     * Example with columnSize 3: "a,b" becomes "a,b," and "a,b,c,d" becomes "a,b,c", so missing
     * fields end up empty.
     */
    private String getData(String dataLine, int columnSize) {
        String line = "";
        String[] dataArray = dataLine.split(Constants.CSVFILESEPARATOR);
        int arraylength = dataArray.length;
        for (int i = 0; i < columnSize; i++) {

            if (i < arraylength) {
                line += dataArray[i] + Constants.CSVFILESEPARATOR;
            } else {
                line += Constants.CSVFILESEPARATOR;
            }
        }

        line = line.substring(0, line.length() - 1);

        return line;
    }

}
